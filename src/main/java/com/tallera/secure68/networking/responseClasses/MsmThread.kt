/*
 * Describes one message thread as read from a JSON response. Each property is filled from the
 * capitalized JSON key named in its SerializedName annotation, and priority and thread type are
 * read straight into the Priority and ThreadTypes enums.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.Priority
import com.tallera.common.enums.ThreadTypes
import com.google.gson.annotations.SerializedName

/**
 * Some property names differ from their JSON keys, such as partialContactDetails for
 * ContactDetails, so a property can be renamed while changing an annotation string changes which
 * key fills it.
 */
data class MsmThread(
    @SerializedName("Contacts")
    val contacts: List<String>,

    @SerializedName("ContactDetails")
    val partialContactDetails: List<PartialContactDetail>,

    @SerializedName("LatestMessage")
    val latestMessage: ThreadMessage,

    @SerializedName("ThreadPriority")
    val threadPriority: Priority,

    @SerializedName("Read")
    val read: Int,

    @SerializedName("HasAttachments")
    val hasAttachments: Boolean,

    @SerializedName("ThreadId")
    val threadId: Int,

    @SerializedName("Subject")
    val subject: String,

    @SerializedName("ThreadType")
    val threadType: ThreadTypes,

    @SerializedName("GroupId")
    val groupId: Int,

    @SerializedName("ThreadOwner")
    val threadOwner: Int
)
