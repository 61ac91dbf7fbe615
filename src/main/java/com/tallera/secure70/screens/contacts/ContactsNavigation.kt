/*
 * Route names for the contacts flow's nested navigation graph, starting at the contact list.
 */
package com.tallera.secure70.screens.contacts

object ContactsNavigation {
    const val Contacts = "contacts.contacts"
    const val NewMessage = "contacts.newMessage"
}
