/*
 * Request payload holding just a transaction ID and license, with no token field.
 */
package com.tallera.secure67.networking.requestClasses

data class NoTokenLicenseRequestBody(
    val transactionId: String,
    val license: String,
)
