/*
 * Holds everything a ThreadViewModel needs and hands it to the constructor when the ViewModel
 * framework asks this factory for an instance.
 */
package com.tallera.secure67.screens.thread

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.tallera.common.models.Account
import com.tallera.secure67.networking.responseClasses.Attachment
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.networking.responseClasses.MsmThread
import com.tallera.secure67.repositories.AttachmentRepo
import com.tallera.secure67.repositories.AttachmentThumbnailRepo
import com.tallera.secure67.repositories.ContactImageRepo
import com.tallera.secure67.repositories.ContactsRepo
import com.tallera.secure67.repositories.ThreadsRepo

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The login flow and the navigation and timestamp lambdas are passed by reference, so the created
 * view model works on the same objects the caller holds.
 */
class ThreadViewModelFactory(
    private val account: Account,
    private val thread: MsmThread,
    private val threadsRepo: ThreadsRepo,
    private val contactsRepo: ContactsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val attachmentRepo: AttachmentRepo,
    private val attachmentThumbnailRepo: AttachmentThumbnailRepo,
    private val navigateToForwardMessage: (String, List<Attachment>?, Int?) -> Unit,
    private val loginResult: MutableStateFlow<LoginResult>,
    private val setIntentTimestamp: () -> Unit
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * modelClass is not read: each call builds a new ThreadViewModel from the held values and
     * casts it to T. The arguments are positional, so their order must follow the constructor's
     * parameter list.
     */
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
