/*
 * Holds one message's status as read by Gson from a JSON response. Each key named in
 * @SerializedName maps onto the property below it. The four flags Completed, Read, Deleted and
 * Delivered each come with a matching MsmDate stamp.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.secure67.models.MsmDate
import com.google.gson.annotations.SerializedName

/**
 * Gson matches keys by exact spelling and case, so a key spelled differently in the response
 * leaves its property at the default value instead of failing. Gson also bypasses Kotlin's null
 * checks, so a missing String or MsmDate field can hold null.
 */
data class MessageInfo(@SerializedName("MessageId")
                       val messageId:Int,
                       @SerializedName("ContactId")
                       val contactId:Int,
                       @SerializedName("Sender")
                       val sender:Boolean,
                       @SerializedName("Name")
                       val name:String,
                       @SerializedName("FromDeviceId")
                       val fromDeviceId:Int,
                       @SerializedName("Completed")
                       val completed:Boolean,
                       @SerializedName("Read")
                       val read:Boolean,
                       @SerializedName("Deleted")
                       val deleted:Boolean,
                       @SerializedName("Delivered")
                       val delivered:Boolean,
                       @SerializedName("CompletedStamp")
                       val completedStamp: MsmDate,
                       @SerializedName("ReadStamp")
                       val readStamp: MsmDate,
                       @SerializedName("DeletedStamp")
                       val deletedStamp: MsmDate,
                       @SerializedName("DeliveredStamp")
                       val deliveredStamp: MsmDate
)
