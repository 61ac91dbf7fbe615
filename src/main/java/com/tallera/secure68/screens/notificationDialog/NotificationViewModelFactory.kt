/*
 * Builds a NotificationDialogViewModel from the given repo and login flow, whatever modelClass is
 * asked for. The unchecked cast assumes that callers request only that type.
 */
package com.tallera.secure68.screens.notificationDialog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.repositories.NotificationRepo
import kotlinx.coroutines.flow.MutableStateFlow

class NotificationViewModelFactory(
    private val notificationRepo: NotificationRepo,
    private val loginResult: MutableStateFlow<LoginResult>
) :
    ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return NotificationDialogViewModel(
            notificationRepo,
            loginResult
        ) as T
    }
}
