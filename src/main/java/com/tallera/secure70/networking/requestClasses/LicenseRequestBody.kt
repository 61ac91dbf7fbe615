/*
 * Immutable data class wrapping a single `license` string; data class equality compares it.
 */
package com.tallera.secure70.networking.requestClasses

data class LicenseRequestBody(
    val license: String
)
