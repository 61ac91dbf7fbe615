/*
 * Holds one participant's delivery, read, completion and deletion state for a message, mapped from
 * JSON by Gson. It satisfies ThreadContactInterface through contactId and roleId, and tidies the
 * nullable name.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.secure70.models.MsmDate
import com.tallera.secure70.models.ThreadContactInterface
import com.google.gson.annotations.SerializedName

data class MessageInfo(
    @SerializedName("MessageId") val messageId: Int,
    @SerializedName("ContactId") override val contactId: Int,
    @SerializedName("RoleId") override val roleId: Int,
    @SerializedName("Sender") val sender: Boolean,
    @SerializedName("Name") private val _name: String?,
    @SerializedName("Completed") val completed: Boolean,
    @SerializedName("Read") val read: Boolean,
    @SerializedName("Deleted") val deleted: Boolean,
    @SerializedName("Delivered") val delivered: Boolean,
    @SerializedName("CompletedStamp") val completedStamp: MsmDate,
    @SerializedName("ReadStamp") val readStamp: MsmDate,
    @SerializedName("DeletedStamp") val deletedStamp: MsmDate,
    @SerializedName("DeliveredStamp") val deliveredStamp: MsmDate
) : ThreadContactInterface {
    /**
     * A missing or null Name reads as an empty string.
     */
    val name get() = _name ?: ""
    /**
     * Joins the ids with a hyphen, so contact 12 in role 3 gives "12-3".
     */
    val key get() = "$contactId-$roleId"
}
