/*
 * Immutable value object of four strings, with equality and copy generated by the data class.
 */
package com.tallera.secure68.networking.requestClasses

data class UpdateContactPictureRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val base64file: String
)
