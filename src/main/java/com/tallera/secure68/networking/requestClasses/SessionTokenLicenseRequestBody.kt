/*
 * Groups a session token with transaction id and license as immutable strings.
 */
package com.tallera.secure68.networking.requestClasses

data class SessionTokenLicenseRequestBody(
    val sessionToken: String,
    val transactionId: String,
    val license: String
)
