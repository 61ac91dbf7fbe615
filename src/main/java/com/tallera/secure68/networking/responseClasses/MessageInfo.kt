/*
 * Holds one message's status as parsed from JSON with Gson: which contact and device it involves,
 * whether this side sent it, and four state flags (completed, read, deleted, delivered), each
 * paired with its own timestamp.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.models.MsmDate
import com.google.gson.annotations.SerializedName

/**
 * Gson matches each property to its quoted key, not the Kotlin name, so renaming a property keeps
 * the JSON format, and Gson does not enforce the non-null types when a key is absent.
 */
data class MessageInfo (
    @SerializedName("MessageId") val messageId: Int,
    @SerializedName("ContactId") val contactId: Int,
    @SerializedName("Sender") val sender: Boolean,
    @SerializedName("Name") val name: String,
    @SerializedName("FromDeviceId") val fromDeviceId: Int,
    @SerializedName("Completed") val completed: Boolean,
    @SerializedName("Read") val read: Boolean,
    @SerializedName("Deleted") val deleted: Boolean,
    @SerializedName("Delivered") val delivered: Boolean,
    @SerializedName("CompletedStamp") val completedStamp: MsmDate,
    @SerializedName("ReadStamp") val readStamp: MsmDate,
    @SerializedName("DeletedStamp") val deletedStamp: MsmDate,
    @SerializedName("DeliveredStamp") val deliveredStamp: MsmDate
    )
