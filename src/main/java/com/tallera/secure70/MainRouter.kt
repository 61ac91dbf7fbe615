/*
 * Navigation for the main screens, written as default methods on SimpleNavRouter, so an
 * implementer only has to supply navController and navigate. Each method chooses a MainScreens
 * destination and, where one is needed, builds its params object. Some methods pop the current
 * entry first, so the new screen replaces it instead of stacking on it. Free text is URL-encoded
 * and lists are turned into Gson JSON strings before they go into params.
 */
package com.tallera.secure70

import com.tallera.secure70.models.ForwardMsmAttachmentData
import com.tallera.secure70.models.SendMessageFrom
import com.tallera.secure70.networking.resultClasses.ThreadContact
import com.tallera.secure70.screens.MainScreens
import com.tallera.simpleComposeNavigation.SimpleNavRouter
import com.google.gson.Gson
import java.net.URLEncoder

interface MainRouter : SimpleNavRouter {
    /**
     * Popping first means Back from UpdatePasscode skips the screen that opened it; the same
     * replace pattern is used for Inbox below.
     */
    fun navigateToUpdatePasscode() {
        navController.popBackStack()
        navigate(MainScreens.UpdatePasscode)
    }

    fun navigateToInbox() {
        navController.popBackStack()
        navigate(MainScreens.Inbox, MainScreens.InboxScreenParams(null))
    }

    fun navigateToThreadFromInbox(threadId: Int) {
        navigateToThread(threadId, false)
    }

    fun navigateToThreadPopupToInbox(threadId: Int) {
        navigateToThread(threadId, true)
    }

    fun navigateToThreadFromNotificationClick(threadId: Int) {
        // Only keep the inbox underneath when the inbox is the current screen
        val isOnInbox = navController.currentBackStackEntry?.destination?.route
            ?.startsWith(MainScreens.Inbox::class.java.simpleName + "/") == true
        // A null back stack entry, destination or route fails the == true test, so that case opens
        // the thread with popUpToHome set.
        if (isOnInbox) {
            navigateToThreadFromInbox(threadId)
        } else {
            navigateToThreadPopupToInbox(threadId)
        }
    }

    /**
     * popUpToHome is only carried inside ThreadScreenParams; acting on it is left to whatever
     * reads those params.
     */
    private fun navigateToThread(
        threadId: Int,
        popUpToHome: Boolean
    ) {
        navigate(MainScreens.Thread, MainScreens.ThreadScreenParams(threadId, popUpToHome))
    }

    fun navigateToNewMessage() {
        // All seven params are null here, while the on-call and forward variants below fill name
        // or the message fields.
        navigate(
            MainScreens.NewMessage,
            MainScreens.NewMessageParams(null, null, null, null, null, null, null)
        )
    }

    fun navigateToTalleraWeb(
        url: String,
        title: String,
        postData: String?,
    ) {
        // URLEncoder applies form encoding, so "a b/c" becomes "a+b%2Fc"; title is passed through
        // unencoded.
        val encodedUrl = URLEncoder.encode(url, Charsets.UTF_8.displayName())
        val encodedPostData = postData?.let { URLEncoder.encode(it, Charsets.UTF_8.displayName()) }
        navigate(MainScreens.TalleraWeb, MainScreens.TalleraWebParams(encodedUrl, title, encodedPostData))
    }

    fun navigateToOnCallWeb(url: String) {
        val encodedUrl = URLEncoder.encode(url, Charsets.UTF_8.displayName())
        navigate(
            MainScreens.OnCallWeb,
            MainScreens.OnCallWebParams(encodedUrl)
        )
    }

    fun navigateToNewMessageOnCall(name: String) {
        navigate(MainScreens.NewMessage, MainScreens.NewMessageParams(null,null,null,null, name,null,null))
    }

    fun navigateToContacts() {
        navigate(MainScreens.Contacts)
    }

    fun navigateToNotificationDialog() {
        navigate(MainScreens.NotificationDialog)
    }

    fun navigateToForwardMessage(
        forwardMessage: String,
        attachmentList: List<ForwardMsmAttachmentData>?,
        replyToContact: ThreadContact?,
        sendFromList: List<SendMessageFrom>,
    ) {
        // take silently drops attachments past this cap. For the message, the pre-escape and
        // encode steps turn "50% + tax" into "50%25 %2B tax" and then into "50%2525+%252B+tax".
        val maxAttachmentPresentationsForPresentOneMsm = 16
        // Pre-escape % and + before URL encoding
        val encodedForwardMsm = URLEncoder.encode(
            forwardMessage.replace("%", "%25").replace("+", "%2B"),
            Charsets.UTF_8.displayName()
        )
        // A null list and an empty list both yield "[]", so attachments always holds a JSON
        // array.
        val encodedAttachmentsData = attachmentList
            ?.take(maxAttachmentPresentationsForPresentOneMsm)?.let { Gson().toJson(it) } ?: "[]"
        // A role contact sets only roleId and any other contact sets only contactId; with no reply
        // contact, both stay null.
        val roleId : Int? = replyToContact?.takeIf { it.isRole() }?.roleId
        val contactId : Int? = replyToContact?.takeIf { !it.isRole()}?.contactId

        // sendFromContact is true if any Contact entry exists; role ids become a JSON array, so
        // Role(3) and Role(7) give "[3,7]" and no roles give "[]".
        val isContactSelected = sendFromList.any { it is SendMessageFrom.Contact }
        val selectedRoleIds = sendFromList.filterIsInstance<SendMessageFrom.Role>().map { it.roleId }
        val roleIds = Gson().toJson(selectedRoleIds)
        navigate(
            MainScreens.NewMessage,
            MainScreens.NewMessageParams(
                forwardMessage = encodedForwardMsm,
                attachments = encodedAttachmentsData,
                contactId = contactId,
                roleId = roleId,
                name = null,
                sendFromContact = isContactSelected,
                sendFromRoleIds = roleIds,
            )
        )
    }

    /**
     * The id is an Int, so it goes into params without encoding.
     */
    fun navigateToContactDetailsDialog(contactId: Int) {
        navigate(MainScreens.ContactDetailsDialog, MainScreens.ContactDetailsParams(contactId))
    }

    fun navigateToRoles() {
        navigate(MainScreens.Roles)
    }

    fun navigateToSettings() {
        navigate(MainScreens.Settings)
    }

    fun navigateToPhoneDialer() {
        navigate(MainScreens.Dialer)
    }

    fun navigateToHelp() {
        navigate(MainScreens.Help)
    }
}
