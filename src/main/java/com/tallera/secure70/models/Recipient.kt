/*
 * Contract for recipients that can be toggled in, and checked against, a SelectedRecipientsList.
 */
package com.tallera.secure70.models

interface Recipient {
    val key: String
    val name: String

    fun isUserContact(userContactId: Int): Boolean
    fun toggleRecipientSelected(list: SelectedRecipientsList)
    fun containsRecipient(list: SelectedRecipientsList): Boolean
}
