/*
 * Wraps a single string newValue as a request body.
 */
package com.tallera.secure70.networking.requestClasses

data class NewValueStringRequestBody(
    val newValue: String
)
