/*
 * Gathers the per-account repositories and builds each one lazily on first use. They share the
 * account and request queue, and some also need the login state, the contacts flag or the
 * login-info callback. The contacts repository stays private, is reached through two accessors,
 * and is the only one disposed.
 */
package com.tallera.secure68.utils

import com.tallera.common.models.Account
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.repositories.AttachmentRepo
import com.tallera.secure68.repositories.AttachmentThumbnailRepo
import com.tallera.secure68.repositories.ContactImageRepo
import com.tallera.secure68.repositories.ContactsRepo
import com.tallera.secure68.repositories.MainRepo
import com.tallera.secure68.repositories.NotificationRepo
import com.tallera.secure68.repositories.SettingsRepo
import com.tallera.secure68.repositories.ThreadsRepo
import kotlinx.coroutines.flow.MutableStateFlow

class RepoHolder(
    account: Account,
    requestQueue: RequestQueue,
    private val loginResult: MutableStateFlow<LoginResult>,
    contactsNeedUpdate: MutableStateFlow<Boolean>,
    getLoginInfo: (Boolean, () -> Unit) -> Unit
){
    val attachmentRepo by lazy { AttachmentRepo(account, requestQueue) }

    val attachmentThumbnailRepo by lazy { AttachmentThumbnailRepo(account, requestQueue) }

    val contactImageRepo by lazy { ContactImageRepo(account, requestQueue) }

    private val contactsRepo by lazy { ContactsRepo(account, loginResult, contactsNeedUpdate, requestQueue) }

    val mainRepo by lazy { MainRepo(account, requestQueue) }

    val notificationRepo by lazy { NotificationRepo(account, getLoginInfo, requestQueue) }

    val settingsRepo by lazy { SettingsRepo(account, requestQueue, getLoginInfo) }

    val threadsRepo by lazy { ThreadsRepo(account, requestQueue) }

    /**
     * Hands out the result of the repository's own accessContactsRepo call rather than the held
     * instance.
     */
    fun accessContactsRepo(): ContactsRepo = contactsRepo.accessContactsRepo()

    /**
     * Returns the held instance as is, without going through accessContactsRepo.
     */
    fun getContactsRepoForContactDetails(): ContactsRepo = contactsRepo

    fun dispose() {
        // Reading the lazy property here constructs the contacts repository if nothing has used it
        // yet.
        contactsRepo.dispose()
    }
}
