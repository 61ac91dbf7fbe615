/*
 * Link kinds as bit flags: powers of two, with NONE as zero.
 */
package com.tallera.secure70.networking.resultClasses

@Suppress("MagicNumber")
enum class LinkType(val value: Int) {
    NONE(0),
    PHONE(1),
    WEB(1 shl 1),
    EMAIL(1 shl 2),
    SPECTRUM(1 shl 3),
}
