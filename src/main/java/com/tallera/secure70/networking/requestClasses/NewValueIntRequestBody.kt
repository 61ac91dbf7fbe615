/*
 * Wraps a single integer newValue as a request body.
 */
package com.tallera.secure70.networking.requestClasses

data class NewValueIntRequestBody(
    val newValue: Int
)
