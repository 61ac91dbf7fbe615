/*
 * Decides whether a contact is the logged-in user by comparing contact ids.
 */
package com.tallera.secure70.screens.contactDetails

import androidx.compose.runtime.State

import com.tallera.secure70.networking.resultClasses.ListContact
import com.tallera.secure70.networking.resultClasses.LoginResult

class CurrentUserCheck(private val loginResultState: State<LoginResult>, private val contact: ListContact) :
    () -> Boolean {
    override fun invoke(): Boolean {
        // Reads the state on each call, so the current login is used. For example, a login
        // contactId of 7 and a contact id of 7 gives true.
        return loginResultState.value.value.contactId == contact.contactId
    }
}
