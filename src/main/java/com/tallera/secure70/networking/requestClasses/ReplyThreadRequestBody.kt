/*
 * Request body for replying to a thread with a message and attachment list.
 */
package com.tallera.secure70.networking.requestClasses

data class ReplyThreadRequestBody(
    val roleID: Int,
    val threadID: Int,
    val priority: Int,
    val message: String,
    val attachments: List<SendAttachment>
)
