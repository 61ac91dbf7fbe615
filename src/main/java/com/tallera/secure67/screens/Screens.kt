/*
 * Holds compile-time route string constants: callers refer to the property names, while the values
 * are the actual strings, such as "inboxThreads" for Inbox and "newPasscode" for UpdatePasscode.
 */
package com.tallera.secure67.screens

object Screens {
    const val Inbox = "inboxThreads"
    const val Thread = "thread"
    const val NewMessage = "newMessage"
    const val NotificationDialog = "notificationDialog"
    const val ContactDetailsDialog = "contactDetailsDialog"
    const val Settings = "settings"
    const val UpdatePasscode = "newPasscode"
    const val Help = "help"
    const val TalleraWeb = "talleraWeb"
    const val OncallWeb = "oncallWeb"
    const val StatusWeb = "statusWeb"
}
