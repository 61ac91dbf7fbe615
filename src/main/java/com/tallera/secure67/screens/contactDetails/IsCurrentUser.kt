/*
 * Tells whether the given contact is the logged-in user by comparing contact IDs. The login result
 * is read through Compose state on every call, so it is never a stale copy.
 */
package com.tallera.secure67.screens.contactDetails

import androidx.compose.runtime.State
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.networking.responseClasses.MsmContact

internal class IsCurrentUser(
    private val loginResultState: State<LoginResult>,
    private val contact: MsmContact,
) : () -> Boolean {
    override fun invoke(): Boolean {
        return loginResultState.value.data.value.contactId == contact.contactId
    }
}
