/*
 * Backs the contacts screen: it exposes the repository's contact list and loading state, tracks
 * which contact ids the user has selected, and sends add or delete requests for the personal
 * circle to the repository. When a request succeeds, the selection is cleared and the caller's
 * dropdown is hidden. The NotPermitted and NoContact result codes open an Ok dialog through the
 * shared dialogState. Image loading runs in coroutines tied to the view model's lifetime.
 */
package com.tallera.secure67.screens.contacts

import android.graphics.Bitmap

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure67.models.Circle
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.networking.utils.MsmCallback
import com.tallera.secure67.repositories.ContactImageRepo
import com.tallera.secure67.repositories.ContactsRepo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ContactsViewModel(
    val account: Account,
    private val contactsRepo: ContactsRepo,
    private val contactImageRepo: ContactImageRepo,
    val loginResult: MutableStateFlow<LoginResult>
) : ViewModel() {
    /**
     * Each id appears at most once, because toggleContactSelected removes an id that is already
     * present instead of adding it again.
     */
    val selectedContactIds = mutableStateListOf<Int>()
    val dialogState: MsmDialogState = MsmDialogState()
    val isRefreshing = mutableStateOf(false)
    val contactsList = contactsRepo.contactsList
    val contactsLoading = contactsRepo.loading
    /**
     * Each call launches a new coroutine in viewModelScope, so pending loads are cancelled when
     * the view model is cleared; the result reaches the caller only through bitmapCallback.
     */
    val setImage = { hasPicture: Boolean, imageId: Int, imageVersion: Int, bitmapCallback: (bitmap: Bitmap?) -> Unit ->
        viewModelScope.launch {
            contactImageRepo.setImage(hasPicture, imageId, imageVersion, bitmapCallback)
        }
    }

    fun refreshContacts() {
        // The flag is set before the request, and only the completion lambda given to the
        // repository resets it.
        isRefreshing.value = true
        contactsRepo.refreshContacts { isRefreshing.value = false }
    }

    /**
     * For example, toggling 5 on [3] gives [3, 5], and toggling 5 again gives [3].
     */
    fun toggleContactSelected(contactId: Int) {
        if (selectedContactIds.contains(contactId)) {
            selectedContactIds.remove(contactId)
        } else {
            selectedContactIds.add(contactId)
        }
    }

    /**
     * The default takes a copy of the selection when the call is made, so toggles made while the
     * request runs do not change the ids sent.
     */
    fun addContactsToUserCircle(contactIds: List<Int> = selectedContactIds.toList(), hideDropdown: () -> Unit = {}) {
        contactsRepo.addContactsToPersonalCircle(contactIds,
            { onPersonalCircleComplete(hideDropdown) },
            onPersonalCircleError())
    }

    fun deleteContactsFromUserCircle(contactIds: List<Int> = selectedContactIds.toList(), hideDropdown: () -> Unit = {}) {
        contactsRepo.deleteContactsFromPersonalCircle(contactIds,
            { onPersonalCircleComplete(hideDropdown) },
            onPersonalCircleError())
    }

    /**
     * Runs only from the success lambda passed to the repository, so the selection survives a
     * failed request.
     */
    private fun onPersonalCircleComplete(hideDropdown: () -> Unit = {}) {
        selectedContactIds.clear()
        hideDropdown()
    }

    private fun onPersonalCircleError() : MsmCallback.MsmError {
        return object : MsmCallback.MsmError {
            fun setError(model: ContactsViewModel, code: ResultCodes, okButton : DialogButton) {
                model.dialogState.setDialogResultCode(code, button = okButton)
            }

            /**
             * For NotPermitted or NoContact it shows the dialog and returns true; for any other
             * code it returns false without touching dialogState.
             */
            override fun resultCodeError(resultCode: ResultCodes): Boolean {
                return when (resultCode) {
                    ResultCodes.NotPermitted,
                    ResultCodes.NoContact -> {
                        setError(this@ContactsViewModel, resultCode,
                            DialogButton("Ok") {
                                dialogState.dismiss()
                            })
                        true
                    }
                    else -> false
                }
            }
        }
    }

    @Composable
    fun getSortedCircles(): List<Circle> {
        return contactsRepo.sortedCircles()
    }
}
