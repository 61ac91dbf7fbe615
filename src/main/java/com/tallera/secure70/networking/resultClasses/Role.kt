/*
 * Gson-mapped role that serves as a Recipient: its name falls back to an empty string, its key
 * comes from roleId, and selection is passed to SelectedRecipientsList.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.secure70.models.Recipient
import com.tallera.secure70.models.SelectedRecipientsList
import com.google.gson.annotations.SerializedName

class Role(
    @SerializedName("roleID")
    val roleId: Int,
    @SerializedName("groupID")
    val groupId: Int,
    @SerializedName("roleName")
    private val _roleName: String?,
) : Recipient {
    val roleName: String get() = _roleName ?: ""

    override val name: String
        get() = roleName

    /**
     * For example, roleId 5 gives the key "5.role".
     */
    override val key: String
        get() = "$roleId.role"

    override fun toggleRecipientSelected(list: SelectedRecipientsList) {
        list.toggleRoleIdSelected(roleId)
    }

    override fun containsRecipient(list: SelectedRecipientsList): Boolean {
        return list.containsRole(this)
    }

    /**
     * A role never matches a user contact, whatever id is passed.
     */
    override fun isUserContact(userContactId: Int): Boolean = false
}
