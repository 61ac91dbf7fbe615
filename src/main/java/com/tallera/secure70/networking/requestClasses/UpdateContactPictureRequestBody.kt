/*
 * Holds token, transactionId, license and a base64file string as one immutable request value.
 */
package com.tallera.secure70.networking.requestClasses

data class UpdateContactPictureRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val base64file: String
)
