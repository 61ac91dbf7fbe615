/*
 * One entry of the circles list, holding a circle's id, name and group id together with the
 * integer ids of the contacts it lists.
 */
package com.tallera.secure67.networking.responseClasses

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
