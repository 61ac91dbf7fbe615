/*
 * Parses a reply of contact ids under "ContactIds", plus a result code and a contacts version
 * number.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.ResultCodes
import com.google.gson.annotations.SerializedName

data class GetContactsForRoleResult(
    @SerializedName("ResultCode")
    val resultCode: ResultCodes,
    @SerializedName("ContactIds")
    private val _contactIds: List<Int>?,
    @SerializedName("ContactsVersion")
    val contactsVersion: Int
) {
    /**
     * When "ContactIds" is null or absent, this getter returns an empty list, so callers need no
     * null check.
     */
    val contactIds: List<Int> get() = _contactIds ?: emptyList()
}
