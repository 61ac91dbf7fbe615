/*
 * Link kinds; each value other than NONE takes its own single bit.
 */
package com.tallera.secure70.models.enums

enum class LinkType(val value: Int) {
    NONE(0),
    PHONE(1),
    WEB(2),
    EMAIL(4),
    SPECTRUM(8)
}
