/*
 * Holds an away message's id, order id, text and numeric type, mapped by Gson from capitalized
 * JSON keys.
 */
package com.tallera.secure67.networking.responseClasses

import com.google.gson.annotations.SerializedName

data class AwayMessage(
    @SerializedName("Id") val id: Int,
    @SerializedName("OrderId") val orderID: Int,
    @SerializedName("Text") val text: String,
    @SerializedName("Type") val type: Int
)
