/*
 * Supplies default role-detail behaviour on top of a recipients repository and a flow of roles.
 * Implementers provide the repository, the role list, the user contact id and the selected
 * recipients. Most methods hand the call straight to the repository, while role names and role
 * objects are looked up in the role list.
 */
package com.tallera.secure70.screens.roleDetails

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.models.SelectedRecipientsList
import com.tallera.secure70.networking.resultClasses.ListContact
import com.tallera.secure70.networking.resultClasses.Role
import com.tallera.secure70.networking.resultClasses.getRole
import com.tallera.secure70.networking.resultClasses.getRoleName
import com.tallera.secure70.repositories.RecipientsRepo

import kotlinx.coroutines.flow.StateFlow

interface RoleDetailsController : ContactImageController {

    val recipientsRepo: RecipientsRepo
    val rolesList: StateFlow<List<Role>>
    val userContactId: Int
    val selectedRecipients: SelectedRecipientsList

    @Composable
    fun inPersonalCircle(roleId: Int) = recipientsRepo.inPersonalCircleRole(roleId)

    fun toggleInPersonalCircle(
        roleId: Int,
        inPersonalCircle: Boolean,
        dialogState: MsmDialogState
    ) {
        // An unknown role id turns the toggle into a silent no-op, so the repository is only
        // called with a resolved role.
        val role = rolesList.getRole(roleId) ?: return
        recipientsRepo.toggleInPersonalCircle(inPersonalCircle, role, dialogState)
    }

    fun getContactsForRole(roleId: Int, onSuccess: (List<Int>) -> Unit) {
        recipientsRepo.getContactsForRole(roleId, onSuccess)
    }

    fun getRoleName(roleId: Int) = rolesList.getRoleName(roleId)

    @Composable
    fun findContact(contactId: Int): ListContact? = remember(contactId, recipientsRepo.contactsList.value) {
        recipientsRepo.contactsList.value.firstOrNull { it.contactId == contactId }
    }

    fun refreshRoles(onComplete: () -> Unit) = recipientsRepo.refreshRoles(onComplete)
}
