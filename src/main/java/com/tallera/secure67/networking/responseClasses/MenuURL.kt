/*
 * Holds one menu link sent by the server, with its group, its place in the order and its
 * authentication setting.
 */
package com.tallera.secure67.networking.responseClasses

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys spell "Id" and "Url", while the Kotlin names use "ID" and "URL".
 */
data class MenuURL(
        @SerializedName("UrlId")
        val urlID: Int,
        @SerializedName("GroupId")
        val groupID: Int,
        @SerializedName("OrderId")
        val orderID: Int,
        @SerializedName("MenuUrl")
        val menuURL: String,
        @SerializedName("MenuUrlName")
        val menuURLName: String,
        @SerializedName("MenuUrlAuthentication")
        val menuURLAuthentication: Int
)
