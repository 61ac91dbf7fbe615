/*
 * Route strings for the contacts graph's two destinations.
 */
package com.tallera.secure67.screens.contacts

object ContactsNavigation {
    const val Contacts = "contacts.contacts"
    const val NewMessage = "contacts.newMessage"
}
