/*
 * Backs the contacts screen: it exposes the repository's roles, contacts and loading flows and
 * keeps search and circle-dialog flags in one immutable UI state. Recipients picked in the shared
 * selection list are sent to the repository to be added to or removed from the user's personal
 * circle. On success the selection is cleared and the dialog hidden; on known refusals an error
 * dialog is shown. Circle sorting reads the flows through Compose, so it only works during
 * composition.
 */
package com.tallera.secure70.screens.contacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.composables.sortedCircles
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.controllers.ContactUiStateController
import com.tallera.secure70.controllers.ContactsColumnController
import com.tallera.secure70.models.Circle
import com.tallera.secure70.models.SelectedRecipientsList
import com.tallera.secure70.networking.resultClasses.ListContact
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.resultClasses.Role
import com.tallera.secure70.networking.utils.MsmCallback
import com.tallera.secure70.repositories.ContactImageRepo
import com.tallera.secure70.repositories.RecipientsRepo
import com.tallera.secure70.screens.roleDetails.RoleDetailsController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ContactsViewModel(
    val account: Account,
    override val recipientsRepo: RecipientsRepo,
    override val contactImageRepo: ContactImageRepo,
    override val loginResult: MutableStateFlow<LoginResult>,
) :
    ViewModel(),
    ContactImageController,
    ContactsColumnController,
    RoleDetailsController,
    ContactUiStateController
{
    // Shared selection of contact and role IDs; it is emptied only after a personal-circle request
    // succeeds.
    override val selectedRecipients: SelectedRecipientsList = SelectedRecipientsList()
    val dialogState: MsmDialogState = MsmDialogState()
    override val isRefreshing = mutableStateOf(false)
    override val userContactId = account.contactId

    // Roles list
    override val rolesList: StateFlow<List<Role>> = recipientsRepo.getRolesListFlow(viewModelScope)

    // Contacts list
    override val contactsList: MutableStateFlow<ArrayList<ListContact>> = recipientsRepo.contactsList
    // Exposes the repository's loading flag as is, so the screen sees the same loading state the
    // repository sets.
    val contactsLoading: MutableStateFlow<Boolean> = recipientsRepo.loading

    // Every change goes through update with copy, so each field change swaps in a whole new state
    // instead of mutating the current one.
    private var _contactUiState = MutableStateFlow(ContactUiState())
    val contactUiState = _contactUiState.asStateFlow()

    override fun updateSearchOpen(newValue: Boolean) {
        _contactUiState.update {
            it.copy(searchOpen = newValue)
        }
    }

    override fun updateCircleDialogVisible(newValue: Boolean) {
        _contactUiState.update { it.copy(circleDialogVisible = newValue) }
    }

    // Sends the current contact and role IDs in one request; success and error go to the handlers
    // below.
    override fun addContactsToUserCircle() {
        recipientsRepo.addContactsToPersonalCircle(
            selectedRecipients.contactIdList,
            selectedRecipients.roleIdList,
            ::onPersonalCircleComplete,
            onPersonalCircleError()
        )
    }

    // Uses the same success and error handlers as adding, so both operations end the same way.
    override fun deleteContactsFromUserCircle() {
        recipientsRepo.deleteContactsFromPersonalCircle(
            selectedRecipients.contactIdList,
            selectedRecipients.roleIdList,
            ::onPersonalCircleComplete,
            onPersonalCircleError()
        )
    }

    // Clearing first means the next circle dialog opens with no leftover selection.
    fun onPersonalCircleComplete() {
        selectedRecipients.clear()
        updateCircleDialogVisible(false)
    }

    // Builds a new error handler for each request; it only shows dialogs through dialogState and
    // keeps no other state.
    private fun onPersonalCircleError() = object : MsmCallback.MsmError {
        fun setError(resultCode: ResultCodes, button: DialogButton) =
            dialogState.setDialogResultCode(resultCode, null, button)

        // NotPermitted and NoContact show a dialog whose Ok button dismisses it and count as
        // handled (true). Any other code returns false, leaving it unhandled here.
        override fun resultCodeError(resultCode: ResultCodes): Boolean {
            when (resultCode) {
                ResultCodes.NotPermitted, ResultCodes.NoContact -> setError(
                    resultCode,
                    DialogButton("Ok") { dialogState.dismiss() }
                ).let { return true }
                else -> { return false }
            }
        }
    }

    // collectAsState subscribes to four flows, so this must be called from a composable and
    // recomposes when any of them emits.
    @Composable
    fun getSortedCircles(): List<Circle> {
        val roles = rolesList.collectAsState().value.map { it.roleId }
        val contacts = contactsList.collectAsState().value.map { it.contactId }

        return sortedCircles(
            roleIds = roles,
            contactIds = contacts,
            color = account.contactId,
            defaultCircleName = recipientsRepo.defaultCircleName.collectAsState().value,
            circlesList = recipientsRepo.circlesList.collectAsState().value
        )
    }

    companion object {
        fun factory(
            account: Account,
            recipientsRepo: RecipientsRepo,
            contactImageRepo: ContactImageRepo,
            loginResult: MutableStateFlow<LoginResult>,
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * modelClass is never checked. The unchecked cast only holds when
                 * ContactsViewModel is the class requested.
                 */
                override fun <T: ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return ContactsViewModel(account, recipientsRepo, contactImageRepo, loginResult) as T
                }
            }
        }
    }
}
