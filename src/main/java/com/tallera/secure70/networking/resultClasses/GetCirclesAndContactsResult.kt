/*
 * Holds a Gson-parsed reply listing circle contacts, with its result code read from "ResultCode".
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class GetCirclesAndContactsResult(
    @SerializedName("ResultCode")
    val resultCode: ResultCodes,
    @SerializedName("Value")
    val value: List<CircleContacts>
)
