/*
 * The requested class is ignored. It always returns a LoginViewModel built from the given account
 * and actions, cast to the requested type without a check.
 */
package com.tallera.secure67

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.models.Account

class LoginViewModelFactory(private val account: Account, private val actions: Actions) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LoginViewModel(account, actions) as T
    }
}
