/*
 * Parses a contact list reply with its result code, new version number and default circle name,
 * and gives non-null defaults for the nullable parts.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class GetContactsResult(
    @SerializedName("ResultCode")
    val resultCode: ResultCodes,
    @SerializedName("Value")
    private val _value: List<ListContact>?,
    @SerializedName("NewVersion")
    val newVersion: Int,
    @SerializedName("DefaultCircleName")
    private val _defaultCircleName: String?
) {
    /**
     * When "Value" is null or absent, this getter returns an empty list.
     */
    val value: List<ListContact>
        get() = _value ?: emptyList()
    /**
     * When "DefaultCircleName" is null or absent, this getter returns an empty string.
     */
    val defaultCircleName: String
        get() = _defaultCircleName ?: ""
}
