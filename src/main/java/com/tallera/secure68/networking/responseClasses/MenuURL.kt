package com.tallera.secure68.networking.responseClasses

import com.google.gson.annotations.SerializedName

/**
 * A data class to hold data about weblinks in the apps
 * received from the server
 */
data class MenuURL(
    @SerializedName("UrlId") val urlID: Int,
    @SerializedName("GroupId") val groupID: Int,
    @SerializedName("OrderId") val orderID: Int,
    @SerializedName("MenuUrl") val menuURL: String,
    @SerializedName("MenuUrlName") val menuURLName: String,
    @SerializedName("MenuUrlAuthentication") val menuURLAuthentication: Int
)
