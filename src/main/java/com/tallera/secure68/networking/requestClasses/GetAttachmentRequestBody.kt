/*
 * Carries a token, transaction ID and license with one numeric attachment ID.
 */
package com.tallera.secure68.networking.requestClasses

data class GetAttachmentRequestBody(
    val token: String,
    val transactionId:String,
    val license:String,
    val attachID:Int,
)
