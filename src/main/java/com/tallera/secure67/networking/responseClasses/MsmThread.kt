/*
 * Holds one conversation thread deserialized by Gson, with its participants, priority, type and
 * owner, and embeds its most recent message as a full MsmMessage.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.Priority
import com.tallera.common.enums.ThreadTypes
import com.google.gson.annotations.SerializedName

/**
 * Kotlin property names differ from the JSON keys in places, e.g. ContactDetails maps to
 * partialContactDetails.
 */
data class MsmThread(
    @SerializedName("Contacts") val contacts: List<String>,
    @SerializedName("ContactDetails") val partialContactDetails: List<PartialContactDetail>,
    @SerializedName("LatestMessage") val latestMessage: MsmMessage,
    @SerializedName("ThreadPriority") val threadPriority: Priority,
    @SerializedName("Read") val read: Int,
    @SerializedName("HasAttachments") val hasAttachments: Boolean,
    @SerializedName("ThreadId") val threadId: Int,
    @SerializedName("Subject") val subject: String,
    @SerializedName("ThreadType") val threadType: ThreadTypes,
    @SerializedName("GroupId") val groupId: Int,
    @SerializedName("ThreadOwner") val threadOwner: Int,
)
