/*
 * Holds one message thread as returned by the server, mapped from JSON by Gson, and derives
 * display strings and sender choices from its participant list. The subject and contact list read
 * as empty when absent, so the helpers never handle null. Each helper filters contactDetails
 * either by the user's contact id or by the user's role ids.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.Priority
import com.tallera.common.enums.ThreadTypes
import com.tallera.secure70.models.SendMessageFrom
import com.google.gson.annotations.SerializedName

data class MessageThread(
    @SerializedName("ThreadId") val threadId: Int,
    @SerializedName("Subject") private val _subject: String?,
    @SerializedName("ThreadType") val threadType: ThreadTypes,
    @SerializedName("GroupId") val groupId: Int,
    @SerializedName("ThreadOwner") val threadOwner: Int,
    @SerializedName("ThreadRoleOwner") val threadRoleOwner: Int,
    @SerializedName("ContactDetails") private val _contactDetails: List<ContactDetail>?,
    @SerializedName("LatestMessage") val latestMessage: ThreadMessage,
    @SerializedName("ThreadPriority") val threadPriority: Priority,
    @SerializedName("Read") val read: Boolean,
    @SerializedName("HasAttachments") val hasAttachments: Boolean
) {
    val subject : String get() = _subject ?: ""
    val contactDetails : List<ContactDetail> get() = _contactDetails ?: emptyList()

    /**
     * Get the names and roles of all participants aside from this device's user
     */
    fun getRecipientsList(userContactId: Int) : String {
        // Entries with a positive contact id show their name, and entries with an id of zero or
        // below show their role name. For example, Ann (id 5) and a Nurse role entry (id 0),
        // viewed by user 7, give "Ann, Nurse".
        return contactDetails.filter { it.contactId != userContactId }
            .joinToString(", ") { frm ->
                if (frm.contactId > 0) frm.name else frm.roleName
            }
    }

    /**
     * Get the names of the participant roles that belong to this user
     */
    fun getUserRoles(userRoleIds: List<Int>) : String =
        contactDetails
            .filter { userRoleIds.contains(it.roleId) }
            .joinToString(", ") { it.roleName }

    /**
     * Counts the same participants that getRecipientsList joins, so a thread holding only the user
     * returns 0.
     */
    fun getSize(userContactId : Int) : Int {
        return getNonUserContacts(userContactId).size
    }

    fun getNonUserContacts(userContactId: Int) : List<ContactDetail> {
        return contactDetails.filter {
            it.contactId != userContactId
        }
    }

    /**
     * Get the user's roles in this thread, followed by the user's own contact if present
     * @param loginResult the result from logging in
     */
    fun getSendMessageFromList(loginResult: LoginResult) : List<SendMessageFrom> {
        // Every entry whose role is among the login's roles becomes a role option, so two entries
        // with the same role produce duplicate options.
        val roleValues = contactDetails.filter {
            loginResult.roleIds.contains(it.roleId)
        }.map {
            SendMessageFrom.Role(it.roleId, it.roleName)
        }
        // Only the first entry matching the logged-in contact id is used.
        val userContactValue = contactDetails.firstOrNull { contact ->
            contact.contactId == loginResult.value.contactId
        }?.let {
            SendMessageFrom.Contact(it.contactId, it.name)
        }
        // When the user's contact is found, it is appended after the roles. Otherwise only the
        // roles are returned, which may be an empty list.
        return userContactValue?.let { roleValues + it } ?: roleValues
    }
}
