package com.tallera.secure70.networking.requestClasses

/**
 * contactIds and contactNames are separate lists with no length check here. Only the two
 * attachment lists may be null.
 */
data class NewThreadRequestBody(
    val roleID : Int, // The ID of the Role that the messages will be sent to
    val threadType : Int, // The type of Thread that messages will be sent to
    val subject : String, // The subject of the New thread to be created
    val priority : Int, // The priority of the messages that will be sent
    val message : String, // The text of the message to be sent
    val contactIds : List<Int>, // The ids of the contacts connected with the New thread
    val contactNames : List<String>, // The names of the contacts connected with the New thread
    val roleIds : List<Int>, // The ids of the roles connected with the New thread
    val attachments : List<SendAttachment>?,
    val copyAttachments : List<AttachmentCopy>?
)
