/*
 * Plain Gson element of the circles list: a circle id, name and group id, plus its list of contact
 * ids.
 */
package com.tallera.secure68.networking.responseClasses

import com.google.gson.annotations.SerializedName

data class GetCirclesAndContactsValue(
    @SerializedName("ContactIds")
    val contactIds: List<Int>,
    @SerializedName("CircleId")
    val circleId: Int,
    @SerializedName("Name")
    val name: String,
    @SerializedName("GroupId")
    val groupId: Int
)
