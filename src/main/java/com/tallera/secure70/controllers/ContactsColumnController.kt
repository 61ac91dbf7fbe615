/*
 * Combines contact-image and role-details behaviour with a contact list, a login result and a
 * refresh flag for a contacts column. The default refreshContacts raises the flag, asks the
 * recipients repository to refresh, and lowers the flag from the completion callback.
 */
package com.tallera.secure70.controllers

import androidx.compose.runtime.MutableState
import com.tallera.secure70.models.SelectedRecipientsList
import com.tallera.secure70.networking.resultClasses.ListContact
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.repositories.RecipientsRepo
import com.tallera.secure70.screens.roleDetails.RoleDetailsController
import kotlinx.coroutines.flow.MutableStateFlow

interface ContactsColumnController : ContactImageController, RoleDetailsController {
    override val recipientsRepo: RecipientsRepo
    override val selectedRecipients: SelectedRecipientsList
    val loginResult: MutableStateFlow<LoginResult>
    val contactsList: MutableStateFlow<ArrayList<ListContact>>
    val isRefreshing: MutableState<Boolean>

    fun refreshContacts() {
        isRefreshing.value = true

        // isRefreshing is cleared only inside this callback, so it stays true until the repository
        // invokes it.
        recipientsRepo.refreshContacts {
            isRefreshing.value = false
        }
    }
}
