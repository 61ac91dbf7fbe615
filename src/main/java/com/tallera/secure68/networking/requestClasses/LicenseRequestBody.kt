/*
 * Carries only the token, transaction ID and license shared by the other request bodies.
 */
package com.tallera.secure68.networking.requestClasses

data class LicenseRequestBody(
    val token: String,
    val transactionId:String,
    val license:String,
)
