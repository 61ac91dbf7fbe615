/*
 * Collects route strings for screens, dialogs, web pages and notifications as constants, so every
 * caller uses the same spelling.
 */
package com.tallera.secure68.screens

object Screens {
    /**
     * The route strings need not match the constant names: Inbox is inboxThreads and
     * UpdatePasscode is newPasscode.
     */
    const val Inbox = "inboxThreads"
    const val Thread = "thread"
    const val NewMessage = "newMessage"
    const val Help = "help"
    const val Settings = "settings"
    const val UpdatePasscode = "newPasscode"

    // Dialogs
    const val ContactDetailsDialog = "contactDetailsDialog"


    // Web things
    const val TalleraWeb = "talleraWeb"
    const val StatusWeb = "statusWeb"
    const val OncallWeb = "oncallWeb"

    // Notification
    const val NotificationDialog = "notificationDialog"
}
