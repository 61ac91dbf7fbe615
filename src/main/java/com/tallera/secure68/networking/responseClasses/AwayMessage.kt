/*
 * Describes one away message read from JSON by Gson; groupID is the only nullable field and
 * defaults to null.
 */
package com.tallera.secure68.networking.responseClasses

import com.google.gson.annotations.SerializedName

data class AwayMessage (
    @SerializedName("Id") val id: Int,
    @SerializedName("OrderId") val orderID: Int,
    @SerializedName("Text") val text: String,
    @SerializedName("Type") val type: Int,
    @SerializedName("GroupId") val groupID: Int? = null
)
