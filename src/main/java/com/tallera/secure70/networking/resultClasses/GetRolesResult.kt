/*
 * Parses a role list reply with its result code and a role version number.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class GetRolesResult(
    @SerializedName("ResultCode")
    val resultCode: ResultCodes,
    @SerializedName("Value")
    private val _roles: List<Role>?,
    @SerializedName("RoleVersion")
    val roleVersion: Int
) {
    /**
     * When "Value" is null or absent, this getter returns an empty list.
     */
    val roles: List<Role>
        get() = _roles ?: emptyList()
}
