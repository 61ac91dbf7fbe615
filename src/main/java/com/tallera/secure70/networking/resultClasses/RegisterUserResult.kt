/*
 * Gson-mapped registration response: result code, token, device id, login value and role ids, with
 * nullable fields exposed through non-null getters.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class RegisterUserResult(
    @SerializedName("ResultCode")
    val resultCode: ResultCodes,
    @SerializedName("Token")
    private val _token: String?,
    @SerializedName("deviceID")
    val deviceId: Int,
    @SerializedName("Value")
    val value: LoginResultValue,
    @SerializedName("RoleIds")
    private val _roleIds: List<Int>?
) {
    /**
     * A null token reads as an empty string.
     */
    val token: String get() = _token ?: ""
    /**
     * Null role ids read as an empty list.
     */
    val roleIds: List<Int> get() = _roleIds ?: emptyList()
}
