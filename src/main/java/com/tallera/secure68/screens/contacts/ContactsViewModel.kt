/*
 * Backs the contacts screen. It keeps screen-side state (the ids of selected contacts, a dialog
 * state and a pull-to-refresh flag), passes on the contact list and loading flows that the
 * contacts repository owns, and routes user actions to the two repositories. Adding contacts to
 * the personal circle or removing them from it uses the current selection by default, and a
 * successful call clears that selection.
 */
package com.tallera.secure68.screens.contacts

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure68.models.Circle
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.responseClasses.MsmContact
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.repositories.ContactImageRepo
import com.tallera.secure68.repositories.ContactsRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ContactsViewModel(
    val account: Account,
    private val contactsRepo: ContactsRepo,
    private val contactImageRepo: ContactImageRepo,
    val loginResult: MutableStateFlow<LoginResult>,
) : ViewModel() {
    /**
     * Ids of the contacts the user has ticked. toggleContactSelected adds each id at most once,
     * and the list is emptied after every successful add to or delete from the personal circle.
     */
    val selectedContactIds: SnapshotStateList<Int> = mutableStateListOf()
    val dialogState: MsmDialogState = MsmDialogState()
    val isRefreshing: MutableState<Boolean> = mutableStateOf(false)

    /**
     * These are the repository's own flow objects, not copies, so updates the repository makes
     * show up here directly.
     */
    val contactsList: MutableStateFlow<ArrayList<MsmContact>> = contactsRepo.contactsList
    val contactsLoading: MutableStateFlow<Boolean> = contactsRepo.loading

    // Loads a contact's picture in the view model scope and hands it to the callback
    val setImage: (hasPicture: Boolean, contactId: Int, pictureVersion: Int, setImageCallback: (bitmap: Bitmap?) -> Unit) -> Job = { hasPicture, contactId, pictureVersion, setImageCallback ->
        viewModelScope.launch {
            contactImageRepo.setImage(hasPicture, contactId, pictureVersion, setImageCallback)
        }
    }

    fun refreshContacts() {
        // Set before the request so the refresh indicator shows. It is cleared only when the
        // repository invokes the completion lambda.
        isRefreshing.value = true
        contactsRepo.refreshContacts {
            isRefreshing.value = false
        }
    }

    fun toggleContactSelected(contactId: Int) {
        if (selectedContactIds.contains(contactId)) {
            selectedContactIds.remove(contactId)
        } else {
            selectedContactIds.add(contactId)
        }
    }

    /**
     * The default list is a copy of the selection taken at call time, so clearing the selection on
     * completion does not change what was sent.
     */
    fun addContactsToUserCircle(contactIds: List<Int> = selectedContactIds.toList(), hideDropdown: () -> Unit = {}) {
        contactsRepo.addContactsToPersonalCircle(contactIds, {
            onPersonalCircleComplete(hideDropdown)
        }, onPersonalCircleError())
    }

    fun deleteContactsFromUserCircle(contactIds: List<Int> = selectedContactIds.toList(), hideDropdown: () -> Unit = {}) {
        contactsRepo.deleteContactsFromPersonalCircle(contactIds, {
            onPersonalCircleComplete(hideDropdown)
        }, onPersonalCircleError())
    }

    /**
     * Runs after a successful add or delete: it clears the selection, then lets the caller close
     * its dropdown.
     */
    private fun onPersonalCircleComplete(hideDropdown: () -> Unit = {}) {
        selectedContactIds.clear()
        hideDropdown()
    }

    // Shows a dialog for the result codes handled here; others are left to the caller
    private fun onPersonalCircleError() =
        object : MsmCallback.MsmError {
            // Returning true marks the code as handled. Both handled codes show the dialog with a
            // single Ok button that only dismisses it.
            override fun resultCodeError(resultCode: ResultCodes): Boolean {
                return when (resultCode) {
                    ResultCodes.NotPermitted ->  {
                        setError(resultCode, DialogButton(
                            text = "Ok",
                            onClick = { dialogState.dismiss() }
                        ))
                        return true
                    }

                    ResultCodes.NoContact -> {
                        setError(resultCode, DialogButton(
                            text = "Ok",
                            onClick = { dialogState.dismiss() }
                        ))
                        return true
                    }

                    else -> false
                }
            }

            private fun setError(codes: ResultCodes, button: DialogButton) {
                dialogState.setDialogResultCode(resultCode = codes, null, button)
            }
        }

    @Composable
    fun getSortedCircles(): List<Circle> = contactsRepo.sortedCircles()
}
