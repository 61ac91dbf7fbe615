/*
 * Creates SSO view models that carry the callback for returning to the accounts screen.
 */
package com.tallera.secure68.sso

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SSOViewModelFactory(private val goToAccounts: () -> Unit) : ViewModelProvider.NewInstanceFactory() {
    /**
     * Ignores modelClass and casts without a check.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SSOViewModel(goToAccounts) as T
}
