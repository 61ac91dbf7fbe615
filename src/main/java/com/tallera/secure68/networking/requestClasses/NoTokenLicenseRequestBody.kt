/*
 * Carries only a transaction ID and license, with no session token.
 */
package com.tallera.secure68.networking.requestClasses

data class NoTokenLicenseRequestBody(
    val transactionId: String,
    val license: String
)
