/*
 * Tracks which contacts and roles are selected as recipients. Their ids are kept in two separate
 * Compose snapshot lists, so UI that reads them recomposes when they change. A Recipient decides
 * for itself which list it affects, through the toggle and contains calls that pass this object to
 * it.
 */
package com.tallera.secure70.models

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.tallera.secure70.networking.resultClasses.ListContact
import com.tallera.secure70.networking.resultClasses.Role

class SelectedRecipientsList() {
    private val selectedContactIds = mutableStateListOf<Int>()
    private val selectedRoleIds = mutableStateListOf<Int>()

    /**
     * Counts entries, not distinct ids, so adding contact 5 twice gives a size of 2.
     */
    val size get() = selectedContactIds.size + selectedRoleIds.size

    fun isEmpty() = selectedContactIds.isEmpty() && selectedRoleIds.isEmpty()
    fun isNotEmpty() = !isEmpty()

    /**
     * Returns the live backing list, so a caller that changes it changes this selection.
     */
    val contactIdList: SnapshotStateList<Int> get() = selectedContactIds
    val roleIdList: SnapshotStateList<Int> get() = selectedRoleIds

    /**
     * Removes every copy of each given id from its matching list.
     */
    fun removeAll(contactIds: List<Int>, roleIds: List<Int>) {
        selectedContactIds.removeAll(contactIds)
        selectedRoleIds.removeAll(roleIds)
    }

    fun addAll(contactIds: List<Int>, roleIds: List<Int>) {
        selectedContactIds.addAll(contactIds)
        selectedRoleIds.addAll(roleIds)
    }

    /**
     * Empty argument lists count as contained.
     */
    fun containsAll(contactIds: List<Int>, roleIds: List<Int>) =
        selectedContactIds.containsAll(contactIds) && selectedRoleIds.containsAll(roleIds)

    fun clear() {
        selectedContactIds.clear()
        selectedRoleIds.clear()
    }

    fun toggleRecipientSelected(recipient: Recipient) =
        recipient.toggleRecipientSelected(this)

    fun containsRecipient(recipient: Recipient) =
        recipient.containsRecipient(this)

    /**
     * remove drops only the first copy, so an id added twice stays selected after one toggle.
     */
    fun toggleContactIdSelected(value: Int) {
        if (selectedContactIds.contains(value))
            selectedContactIds.remove(value)
        else
            selectedContactIds.add(value)
    }

    fun containsContact(contact: ListContact) =
        selectedContactIds.contains(contact.contactId)

    fun addContactId(contactId: Int) {
        selectedContactIds.add(contactId)
    }

    fun toggleRoleIdSelected(value: Int) {
        if (selectedRoleIds.contains(value))
            selectedRoleIds.remove(value)
        else
            selectedRoleIds.add(value)
    }

    fun containsRole(role: Role) =
        selectedRoleIds.contains(role.roleId)

    fun addRoleId(roleId: Int) {
        selectedRoleIds.add(roleId)
    }
}
