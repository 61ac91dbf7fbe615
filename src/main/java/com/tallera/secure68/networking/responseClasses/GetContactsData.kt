/*
 * Carries a contacts response: the contact list, plus the version number and default circle name
 * sent with it. It also holds the type, error message and result code that MsmResponseData
 * requires. The list is declared nullable, so callers must handle a response without one.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.common.enums.ResultCodes
import com.tallera.secure68.networking.utils.MsmResponseData
import com.google.gson.annotations.SerializedName

data class GetContactsData(
    @SerializedName("__type")
    override val type: String,
    @SerializedName("NewVersion")
    val newVersion: Int,
    @SerializedName("DefaultCircleName")
    val defaultCircleName: String,
    @SerializedName("Value")
    val value: List<MsmContact>?,
    @SerializedName("ErrorMessage")
    override val errorMessage: String,
    @SerializedName("ResultCode")
    override val resultCode: ResultCodes
) : MsmResponseData
