/*
 * Gson-mapped pair of contact id and role id, exposed through ThreadContactInterface overrides.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.secure70.models.ThreadContactInterface
import com.google.gson.annotations.SerializedName

data class ThreadContact(
    @SerializedName("ContactId")
    override val contactId: Int,
    @SerializedName("RoleId")
    override val roleId: Int
) : ThreadContactInterface {
}
