/*
 * Builds NewThreadViewModel instances for a ViewModelProvider, handing over the login state flow,
 * repositories, contact selection list and navigation callback given to the factory. The requested
 * model class is never inspected, so the factory returns a NewThreadViewModel whatever type is
 * asked for.
 */
package com.tallera.secure68.screens.newMessage

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.repositories.AttachmentRepo
import com.tallera.secure68.repositories.AttachmentThumbnailRepo
import com.tallera.secure68.repositories.ContactImageRepo
import com.tallera.secure68.repositories.ContactsRepo
import com.tallera.secure68.repositories.ThreadsRepo

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The view model receives the same selectedContactIds list instance and the same loginResult flow
 * that the caller holds, not copies.
 */
class NewThreadViewModelFactory(
    private val loginResult: MutableStateFlow<LoginResult>,
    private val contactsRepo: ContactsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val threadsRepo: ThreadsRepo,
    private val selectedContactIds: SnapshotStateList<Int>,
    private val navigateToThread: (Int) -> Unit,
    private val attachmentThumbnailRepo: AttachmentThumbnailRepo,
    private val attachmentRepo: AttachmentRepo
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * The cast to T is unchecked under erasure, so a request for an unrelated class fails only
     * where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = NewThreadViewModel(
        loginResult,
        contactsRepo,
        contactImageRepo,
        threadsRepo,
        selectedContactIds,
        navigateToThread,
        attachmentThumbnailRepo,
        attachmentRepo
    ) as T
}
