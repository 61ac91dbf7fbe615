/*
 * Holds the repositories built from one account, request queue and set of shared state flows. Each
 * repo is built lazily on first read and then reused. Only the recipients repo gets the
 * login-result and contacts-update flows. That repo is reached through accessContactsRepo and
 * contactsRepoForContactDetails, and dispose releases it.
 */
package com.tallera.secure70.utils

import com.tallera.common.models.Account
import com.tallera.secure70.networking.base.RequestQueue
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.repositories.AttachmentRepo
import com.tallera.secure70.repositories.ContactImageRepo
import com.tallera.secure70.repositories.MainRepo
import com.tallera.secure70.repositories.NotificationRepo
import com.tallera.secure70.repositories.RecipientsRepo
import com.tallera.secure70.repositories.SettingsRepo
import com.tallera.secure70.repositories.ThreadsRepo
import kotlinx.coroutines.flow.MutableStateFlow

class RepoHolder(
    account: Account,
    requestQueue: RequestQueue,
    private val loginResult: MutableStateFlow<LoginResult>,
    contactsNeedUpdate: MutableStateFlow<Boolean>,
    getLoginInfo: (Boolean, () ->Unit) -> Unit

) {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still build one instance.
     */
    val attachmentRepo: AttachmentRepo by lazy { AttachmentRepo(account, requestQueue) }

    val contactImageRepo: ContactImageRepo by lazy { ContactImageRepo(account, requestQueue) }

    private val recipientsRepo: RecipientsRepo by lazy {
        RecipientsRepo(
            account,
            loginResult,
            contactsNeedUpdate,
            requestQueue,
        )
    }

    val mainRepo: MainRepo by lazy { MainRepo(requestQueue) }

    /**
     * NotificationRepo and SettingsRepo share the same getLoginInfo callback but take it in
     * opposite parameter positions.
     */
    val notificationRepo: NotificationRepo by lazy { NotificationRepo(getLoginInfo, requestQueue) }

    val settingsRepo: SettingsRepo by lazy { SettingsRepo(requestQueue, getLoginInfo) }

    val threadsRepo: ThreadsRepo by lazy { ThreadsRepo(requestQueue) }





    /**
     * Returns whatever the held repo's accessContactsRepo() yields, while
     * contactsRepoForContactDetails returns the held instance itself.
     */
    fun accessContactsRepo(): RecipientsRepo = recipientsRepo.accessContactsRepo()

    val contactsRepoForContactDetails: RecipientsRepo
        get() = recipientsRepo


    fun dispose() {
        // If nothing read recipientsRepo before, this access constructs it first and then disposes
        // it.
        recipientsRepo.dispose()
    }



}
