/*
 * Holds token, transactionId, license and the new name string as one immutable request value.
 */
package com.tallera.secure70.networking.requestClasses

data class UpdateNameRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val name: String
)
