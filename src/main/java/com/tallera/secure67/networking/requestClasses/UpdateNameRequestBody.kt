/*
 * Holds a new name plus the token, transaction id and license.
 */
package com.tallera.secure67.networking.requestClasses

data class UpdateNameRequestBody(
    val token: String,
    val transactionId: String,
    val license : String,
    val name : String
)
