/*
 * Immutable value object with three string fields and two integer fields, color and light.
 */
package com.tallera.secure68.networking.requestClasses

data class UpdateContactThemeRequestBody(
    val token: String,
    val transactionId: String,
    val license: String,
    val color: Int,
    val light: Int
)
