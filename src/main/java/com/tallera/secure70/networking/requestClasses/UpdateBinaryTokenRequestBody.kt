/*
 * Request body that wraps only a binary token string for updating it.
 */
package com.tallera.secure70.networking.requestClasses

data class UpdateBinaryTokenRequestBody (
    val binaryToken: String
)
