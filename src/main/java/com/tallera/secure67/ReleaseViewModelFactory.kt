/*
 * Lets a ViewModelProvider build a ReleaseViewModel from constructor arguments. create ignores
 * modelClass and always returns a ReleaseViewModel cast to T.
 */
package com.tallera.secure67

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.models.Account

class ReleaseViewModelFactory(
    private val account: Account,
    private val actions: Actions,
    private val loginViewModel: LoginViewModel,
    private val sharedAttachmentUri: Uri?,
    private val closeDrawer: () -> Unit
) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ReleaseViewModel(account, actions, loginViewModel, sharedAttachmentUri, closeDrawer) as T
}
