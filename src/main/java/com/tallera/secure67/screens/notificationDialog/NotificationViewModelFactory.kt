/*
 * Ignores modelClass and always returns a NotificationDialogViewModel built from the held
 * repository and login flow. The unchecked cast to T is why the warning is suppressed.
 */
package com.tallera.secure67.screens.notificationDialog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.repositories.NotificationRepo
import kotlinx.coroutines.flow.MutableStateFlow

@Suppress("UNCHECKED_CAST")
class NotificationViewModelFactory(
    private val notificationRepo: NotificationRepo,
    private val loginResult: MutableStateFlow<LoginResult>
) :
    ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return NotificationDialogViewModel(
            notificationRepo,
            loginResult
        ) as T
    }
}
