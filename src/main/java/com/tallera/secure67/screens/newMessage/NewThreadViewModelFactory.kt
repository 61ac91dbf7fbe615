/*
 * Builds NewThreadViewModel instances for a ViewModelProvider from the login state, repositories,
 * selection list and navigation callback that the factory holds. Every instance it creates gets
 * these same held objects. The view model therefore shares the selection list and the login flow
 * with whoever built the factory, so changes made on either side are seen by both.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.repositories.AttachmentRepo
import com.tallera.secure67.repositories.AttachmentThumbnailRepo
import com.tallera.secure67.repositories.ContactImageRepo
import com.tallera.secure67.repositories.ContactsRepo
import com.tallera.secure67.repositories.ThreadsRepo

import kotlinx.coroutines.flow.MutableStateFlow

class NewThreadViewModelFactory(
    private val loginResult: MutableStateFlow<LoginResult>,
    private val contactsRepo: ContactsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val threadsRepo: ThreadsRepo,
    private val selectedContactIds: SnapshotStateList<Int>,
    private val navigateToThread: (threadId: Int) -> Unit,
    private val attachmentThumbnailRepo: AttachmentThumbnailRepo,
    private val attachmentRepo: AttachmentRepo,
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * modelClass is not read, and the result is always a NewThreadViewModel that is cast to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return NewThreadViewModel(
            loginResult,
            contactsRepo,
            contactImageRepo,
            threadsRepo,
            selectedContactIds,
            navigateToThread,
            attachmentThumbnailRepo,
            attachmentRepo,
        ) as T
    }
}
