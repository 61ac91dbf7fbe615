/*
 * Immutable value object of four strings; phoneNumber is stored as given, without parsing.
 */
package com.tallera.secure68.networking.requestClasses

data class UpdatePhoneRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val phoneNumber: String
)
