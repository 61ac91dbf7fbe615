/*
 * One attachment entry, the element type of ReplyThreadRequestBody's attachments list.
 */
package com.tallera.secure70.networking.requestClasses

data class SendAttachment(
    val AttachId: Int,
    val Name: String,
    val FileSize: Int,
    val FileType: Int,
    val MessageId: Int
)
