/*
 * Groups the repositories one account uses; each is built lazily from the shared account and
 * request queue on first access, then reused for the holder's lifetime. Only the contacts
 * repository also receives the login-result flow and the contacts-need-update flag. The
 * notification and settings repositories receive the getLoginInfo callback, which takes a
 * reload-contacts flag and a success callback. dispose releases only the contacts repository.
 */
package com.tallera.secure67.utils

import com.tallera.common.models.Account
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.repositories.AttachmentRepo
import com.tallera.secure67.repositories.AttachmentThumbnailRepo
import com.tallera.secure67.repositories.ContactImageRepo
import com.tallera.secure67.repositories.ContactsRepo
import com.tallera.secure67.repositories.MainRepo
import com.tallera.secure67.repositories.NotificationRepo
import com.tallera.secure67.repositories.SettingsRepo
import com.tallera.secure67.repositories.ThreadsRepo

import kotlinx.coroutines.flow.MutableStateFlow

class RepoHolder(
    account: Account,
    requestQueue: RequestQueue,
    private val loginResult: MutableStateFlow<LoginResult>,
    contactsNeedUpdate: MutableStateFlow<Boolean>,
    getLoginInfo: (reloadContacts: Boolean, onSuccess: () -> Unit) -> Unit
) {

    /**
     * Delegates to the private contacts repository, which is created on the first call.
     */
    fun accessContactsRepo() = contactsRepo.accessContactsRepo()

    val attachmentRepo: AttachmentRepo by lazy {
        AttachmentRepo(
            account,
            requestQueue
        )
    }

    val attachmentThumbnailRepo: AttachmentThumbnailRepo by lazy {
        AttachmentThumbnailRepo(
            account,
            requestQueue
        )
    }

    val contactImageRepo: ContactImageRepo by lazy {
        ContactImageRepo(
            account,
            requestQueue
        )
    }

    private val contactsRepo: ContactsRepo by lazy {
        ContactsRepo(
            account,
            loginResult,
            contactsNeedUpdate,
            requestQueue
        )
    }

    /**
     * Returns the same lazy instance that accessContactsRepo uses, not a separate repository.
     */
    val contactsRepoForContactDetails:ContactsRepo  get() = contactsRepo


    val mainRepo: MainRepo by lazy {
        MainRepo(
            account,
            requestQueue
        )
    }

    val notificationRepo: NotificationRepo by lazy {
        NotificationRepo(
            account, getLoginInfo,
            requestQueue
        )
    }

    val settingsRepo: SettingsRepo by lazy {
        SettingsRepo(
            account,
            requestQueue, getLoginInfo
        )
    }

    val threadsRepo: ThreadsRepo by lazy {
        ThreadsRepo(account, requestQueue)
    }


    /**
     * Because contactsRepo is lazy, this call constructs it if nothing has used it yet, then
     * disposes it.
     */
    fun dispose() {
        contactsRepo.dispose()
    }
}
