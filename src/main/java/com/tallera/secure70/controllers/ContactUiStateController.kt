/*
 * Declares the state-holder contract for a contact screen: a login-result flow, plus actions that
 * add or remove contacts in the user's circle and that set dialog and search visibility.
 */
package com.tallera.secure70.controllers

import com.tallera.secure70.networking.resultClasses.LoginResult
import kotlinx.coroutines.flow.MutableStateFlow

interface ContactUiStateController {
    val loginResult: MutableStateFlow<LoginResult>

    fun addContactsToUserCircle()

    fun deleteContactsFromUserCircle()

    fun updateCircleDialogVisible(newValue: Boolean)

    fun updateSearchOpen(newValue: Boolean)
}
