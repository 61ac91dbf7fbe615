/*
 * Gson-mapped circle that lists the ids of the contacts and roles it includes, where only the name
 * may be null.
 */
package com.tallera.secure70.networking.resultClasses

import com.google.gson.annotations.SerializedName

data class CircleContacts(
    @SerializedName("CircleId")
    val circleId: Int,
    @SerializedName("Name")
    private val _name: String?,
    @SerializedName("GroupId")
    val groupId: Int,
    @SerializedName("ContactIds")
    val contactIds: List<Int>,
    @SerializedName("RoleIds")
    val roleIds: List<Int>
) {
    /**
     * A null name reads as an empty string.
     */
    val name: String get() = _name ?: ""
}
