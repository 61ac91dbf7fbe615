/*
 * Compares the logged-in user's contact ID with one contact's ID, packaged as a no-argument
 * predicate.
 */
package com.tallera.secure68.screens.contactDetails

import androidx.compose.runtime.State
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.responseClasses.MsmContact

/**
 * Checks whether [contact] is the logged in user
 */
class IsCurrentUserCheck(
    private val loginResultState: State<LoginResult>,
    private val contact: MsmContact
) : () -> Boolean {
    /**
     * The state is read on every call, so the result follows later login changes.
     */
    override fun invoke() = loginResultState.value.data.value.contactId == contact.contactId
}
