/*
 * Builds an InboxViewModel from the account, the thread and contact-image repositories and two
 * navigation callbacks, all taken through the constructor and passed on unchanged.
 */
package com.tallera.secure67.screens.inbox

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.models.Account
import com.tallera.secure67.networking.responseClasses.Attachment
import com.tallera.secure67.repositories.ContactImageRepo
import com.tallera.secure67.repositories.ThreadsRepo

class InboxViewModelFactory(
    private val account: Account,
    private val threadsRepo: ThreadsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val navigateToThread: (Int) -> Unit,
    private val navigateToForwardMessage: (forwardMessage: String, forwardAttachments: List<Attachment>) -> Unit,
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * modelClass is never read, so an InboxViewModel is returned for any requested class and the
     * unchecked cast to T takes the caller's word for the type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return InboxViewModel(
            account,
            threadsRepo,
            contactImageRepo,
            navigateToThread,
            navigateToForwardMessage,
        ) as T
    }
}
