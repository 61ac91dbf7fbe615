/*
 * Carries one SystemConfig value and the group name sent with it. It also holds the type, error
 * message and result code that MsmResponseData requires. Gson fills each property from the JSON
 * key named in its annotation.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class GetSystemConfigData (
    @SerializedName("__type")
    override val type: String,
    @SerializedName("GroupName")
    val groupName: String,
    @SerializedName("Value")
    val value: SystemConfig,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
) : MsmResponseData
