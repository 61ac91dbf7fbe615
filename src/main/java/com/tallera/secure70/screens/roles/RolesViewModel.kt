/*
 * Holds the state for the roles screen. It takes the role list as a flow from the recipients repo,
 * and it reads the user's roles and contact id from the login flow. Role toggles and contact
 * toggles both update one shared selection list by id. A factory builds it from its three
 * dependencies.
 */
package com.tallera.secure70.screens.roles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.models.SelectedRecipientsList
import com.tallera.secure70.networking.resultClasses.ListContact
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.resultClasses.Role
import com.tallera.secure70.networking.resultClasses.getUserRoles
import com.tallera.secure70.repositories.ContactImageRepo
import com.tallera.secure70.repositories.RecipientsRepo
import com.tallera.secure70.screens.roleDetails.RoleDetailsController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class RolesViewModel(
    private val loginResult: MutableStateFlow<LoginResult>,
    override val contactImageRepo: ContactImageRepo,
    override val recipientsRepo: RecipientsRepo
) : ViewModel(), ContactImageController, RoleDetailsController {

    /**
     * Must stay declared above userRoles, because property initializers run top to bottom and
     * userRoles reads this flow during construction.
     */
    override val rolesList: StateFlow<List<Role>> = recipientsRepo.getRolesListFlow(viewModelScope)

    // Roles the logged-in user belongs to
    val userRoles: List<Role> = rolesList.getUserRoles(loginResult.value.roleIds)

    override val selectedRecipients: SelectedRecipientsList = SelectedRecipientsList()

    /**
     * Read from the login flow on each access, so it follows any later change to the login result.
     */
    override val userContactId: Int
        get() = loginResult.value.value.contactId

    fun toggleRoleSelected(role: Role) {
        selectedRecipients.toggleRoleIdSelected(role.roleId)
    }

    fun toggleContactSelected(contact: ListContact) {
        selectedRecipients.toggleContactIdSelected(contact.contactId)
    }

    companion object {
        fun factory(
            loginResult: MutableStateFlow<LoginResult>,
            contactImageRepo: ContactImageRepo,
            recipientsRepo: RecipientsRepo
        ) : ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel > create(modelClass: Class<T>) : T {
                    // Ignores modelClass and always builds a RolesViewModel, so the unchecked cast
                    // only holds when the caller asked for this class.
                    return RolesViewModel(
                        loginResult = loginResult,
                        contactImageRepo = contactImageRepo,
                        recipientsRepo = recipientsRepo
                    ) as T
                }
            }
        }
    }
}
