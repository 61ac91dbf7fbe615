/*
 * Request body that pairs a session token with a license string.
 */
package com.tallera.secure70.networking.requestClasses

data class SessionTokenLicenseRequestBody(
    val sessionToken: String,
    val license: String
)
