/*
 * Message kinds, which Gson reads and writes as the strings "0" to "2".
 */
package com.tallera.secure70.models.enums

import com.google.gson.annotations.SerializedName

enum class MessageType {
    @SerializedName("0")
    Message,
    @SerializedName("1")
    AwayMessage,
    @SerializedName("2")
    NotificationResult;
}
