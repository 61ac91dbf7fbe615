/*
 * Immutable request payload holding only token, transactionId and license strings.
 */
package com.tallera.secure67.networking.requestClasses

data class LicenseRequestBody(
    val token: String,
    val transactionId: String,
    val license: String
)
