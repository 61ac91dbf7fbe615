/*
 * Immutable value object of four strings; instances with equal fields compare equal.
 */
package com.tallera.secure68.networking.requestClasses

data class UpdateEmailRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val email: String

)
