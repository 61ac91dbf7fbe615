/*
 * Holds a system-configuration response body, with each field bound by Gson to the JSON key in its
 * SerializedName annotation.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure67.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class GetSystemConfigData(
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
