/*
 * Route strings naming the contacts list and new-message destinations.
 */
package com.tallera.secure68.screens.contacts

object ContactsNavigation {
    const val Contacts = "contacts.contacts"
    const val NewMessage = "contacts.newMessage"
}
