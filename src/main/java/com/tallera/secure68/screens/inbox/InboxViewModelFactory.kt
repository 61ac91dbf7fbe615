/*
 * Supplies the inbox screen's view model: the factory keeps an account, the thread and contact
 * image repositories and two navigation callbacks, and passes all of them to each new
 * InboxViewModel it builds.
 */
package com.tallera.secure68.screens.inbox

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.models.Account
import com.tallera.secure68.networking.responseClasses.Attachment
import com.tallera.secure68.repositories.ContactImageRepo
import com.tallera.secure68.repositories.ThreadsRepo

class InboxViewModelFactory(
    private val account: Account,
    private val threadsRepo: ThreadsRepo,
    private val contactImageRepo: ContactImageRepo,
    private val navigateToThread: (threadId: Int) -> Unit,
    private val navigateToForwardMessage: (contactName: String, attachments: List<Attachment>) -> Unit,
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * The requested class is ignored, so asking for any other type fails only where the result is
     * used as that type.
     */
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = InboxViewModel(
        account = account,
        threadsRepo = threadsRepo,
        contactImageRepo = contactImageRepo,
        navigateToThread = navigateToThread,
        navigateToForwardMessage = navigateToForwardMessage,
    ) as T
}
