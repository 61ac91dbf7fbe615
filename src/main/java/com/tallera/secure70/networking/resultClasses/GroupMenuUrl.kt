/*
 * Gson-mapped menu link for a group, with ids, an order value, an integer authentication setting
 * and null-safe text accessors.
 */
package com.tallera.secure70.networking.resultClasses

import com.google.gson.annotations.SerializedName

data class GroupMenuUrl(
    @SerializedName("UrlId") val urlId: Int,
    @SerializedName("GroupId") val groupId: Int,
    @SerializedName("OrderId") val orderID: Int,
    @SerializedName("MenuUrl") private val _menuUrl: String?,
    @SerializedName("MenuUrlName") private val _menuUrlName: String?,
    @SerializedName("MenuUrlAuthentication") val menuURLAuthentication: Int) {
    /**
     * Empty string when MenuUrl is null or missing, so callers need no null checks.
     */
    val menuUrl: String get() { return _menuUrl ?: "" }
    /**
     * Same empty-string fallback for the display name.
     */
    val menuUrlName: String get() { return _menuUrlName ?: "" }
}
