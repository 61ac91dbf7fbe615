/*
 * Immutable data class holding three integer ids: a source message, source attachment and
 * destination attachment.
 */
package com.tallera.secure70.networking.requestClasses

 data class AttachmentCopy
(
    val SrcMessageId: Int, val SrcAttachId: Int, val DstAttachId: Int
)
