/*
 * Builds a LoginViewModel from the given account and Actions for any requested class, so the cast
 * holds only for LoginViewModel requests.
 */
package com.tallera.secure68

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.models.Account

class LoginViewModelFactory(private val account: Account, private val actions: Actions) :
    ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return LoginViewModel(account, actions) as T
    }
}
