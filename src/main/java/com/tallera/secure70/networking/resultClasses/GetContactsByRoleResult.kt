/*
 * Parses a reply of integer ids under "Value", plus a result code and a contacts version number.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class GetContactsByRoleResult(
    @SerializedName("ResultCode")
    val resultCode: ResultCodes,
    @SerializedName("Value")
    private val _value: List<Int>?,
    @SerializedName("ContactsVersion")
    val contactsVersion: Int
) {
    /**
     * When "Value" is null or absent, Gson leaves the backing field null, and this getter returns
     * an empty list instead.
     */
    val value: List<Int> get() = _value ?: emptyList()
}
