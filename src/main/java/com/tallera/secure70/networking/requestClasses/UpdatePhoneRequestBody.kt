/*
 * Holds token, transactionId, license and a phoneNumber string as one immutable request value.
 */
package com.tallera.secure70.networking.requestClasses

data class UpdatePhoneRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val phoneNumber: String
)
