/*
 * Creates ThreadViewModel instances for the Jetpack ViewModel provider. It holds every constructor
 * argument up front, because the provider calls create() with only the requested class.
 */
package com.tallera.secure68.screens.thread

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tallera.common.models.Account
import com.tallera.secure68.networking.responseClasses.Attachment
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.responseClasses.MsmThread
import com.tallera.secure68.repositories.AttachmentRepo
import com.tallera.secure68.repositories.AttachmentThumbnailRepo
import com.tallera.secure68.repositories.ContactImageRepo
import com.tallera.secure68.repositories.ContactsRepo
import com.tallera.secure68.repositories.ThreadsRepo

import kotlinx.coroutines.flow.MutableStateFlow

class ThreadViewModelFactory(
    private val account: Account,
    private val thread: MsmThread,
    private val threadsRepo: ThreadsRepo,
    private val contactsRepo: ContactsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val attachmentRepo: AttachmentRepo,
    private val attachmentThumbnailRepo: AttachmentThumbnailRepo,
    private val navigateToForwardMessage: (mid: String, forwardAttachments: List<Attachment>?, attID: Int?) -> Unit,
    private val loginResult: MutableStateFlow<LoginResult>,
    private val setIntentTimestamp: () -> Unit
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * modelClass is never read, and any request returns a new ThreadViewModel. The cast to T is
     * unchecked because of type erasure, so it cannot fail here. It holds at the caller only when
     * T is ThreadViewModel or a supertype of it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ThreadViewModel(
            account,
            thread,
            threadsRepo,
            contactsRepo,
            contactImageRepo,
            attachmentRepo,
            attachmentThumbnailRepo,
            navigateToForwardMessage,
            loginResult,
            setIntentTimestamp
        ) as T
    }
}
