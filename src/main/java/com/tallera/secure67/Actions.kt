/*
 * Builds route strings for each screen and sends them to one NavController, so screens call these
 * methods rather than writing routes themselves. It also holds shared UI state: the release step,
 * whether the passcode is shown, dialog state and a loading queue. URLs, titles, names and message
 * text are encoded before they go into a route, so characters such as '/' or '?' cannot break the
 * route apart. Moves between accounts and registration are passed on to AppActionsViewModel.
 */
package com.tallera.secure67

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavController
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.models.MsmDialogState
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.secure67.models.ReleaseState
import com.tallera.secure67.networking.responseClasses.Attachment
import com.google.gson.Gson
import java.net.URLEncoder
import kotlin.text.Charsets

class Actions(private val navController: NavController, val appActions: AppActionsViewModel) {

    val releaseState: MutableState<ReleaseState> = mutableStateOf(ReleaseState.Main)
    val passcodeState = mutableStateOf(false)

    val dialogState = MsmDialogState()
    /**
     * The handler gets a bound reference to appToAccounts and the shared dialogState, so any error
     * it handles can show a dialog or send the user back to accounts through this instance.
     */
    val defaultErrorHandler: DefaultErrorHandler = commonDefaultErrorHandler(this::appToAccounts, dialogState)
    val loadingQueue = LoadingQueue()

    fun navigateToInbox() {
        // The current entry is popped before the inbox is pushed, so pressing back from the inbox
        // does not return to the screen that called this.
        navController.popBackStack()
        navController.navigate("inboxThreads/0")
    }

    fun navigateToSettings() {
        navController.navigate("settings")
    }

    fun navigateToHelp() {
        navController.navigate("help")
    }

    fun navigateToOncallWeb(url: String) {
        // The URL is form-encoded so that its slashes and query marks stay inside the single
        // oncallWeb path segment.
        navController.navigate("oncallWeb/${URLEncoder.encode(url, Charsets.UTF_8.displayName())}")
    }

    fun navigateToTalleraWeb(url: String, title: String, postData: String?) {
        val encodedUrl = URLEncoder.encode(url, Charsets.UTF_8.displayName())
        val encodedPostData = postData?.let { URLEncoder.encode(it, Charsets.UTF_8.displayName()) }

        // postData is added as an optional query argument only when it was given. The title uses
        // Uri.encode instead of form encoding.
        navController.navigate(
            if (encodedPostData != null) "talleraWeb/$encodedUrl/${Uri.encode(title)}?postData=$encodedPostData"
            else "talleraWeb/$encodedUrl/${Uri.encode(title)}"
        )
    }

    fun navigateToContacts() {
        navController.navigate("contacts")
    }

    fun navigateToNotificationDialog() {
        navController.navigate("notificationDialog")
    }

    fun navigateToContactDetailsDialog(contactId: Int) {
        navController.navigate("contactDetailsDialog/$contactId")
    }

    fun navigateToThreadFromNotificationClick(threadId: Int) {
        // The result is true when there is no current entry or its route does not start with
        // "inboxThreads/". For example, tapping a notification on settings gives "thread/5/true",
        // while tapping it from "inboxThreads/0" gives "thread/5/false".
        val needSetStartDestination = navController.currentBackStackEntry?.destination?.route
            ?.let { it.startsWith("inboxThreads/") } != true

        if (needSetStartDestination) {
            navigateToThreadPopupToInbox(threadId)
        }
        else {
            navigateToThreadFromInbox(threadId)
        }
    }

    fun navigateToThreadPopupToInbox(threadId: Int) {
        navigateToThread(threadId, true)
    }

    fun navigateToThreadFromInbox(threadId: Int) {
        navigateToThread(threadId, false)
    }

    private fun navigateToThread(threadId: Int, popUpToHome: Boolean) {
        navController.navigate("thread/$threadId/$popUpToHome")
    }

    fun navigateToNewMessage() {
        navController.navigate("newMessage")
    }

    fun navigateToNewMessageOnCall(name: String) {
        // Only the name is filled in. Attachments are empty, contactId is -1, and forwardMessage
        // stays as the literal placeholder text.
        navController.navigate("newMessage?forwardMessage={forwardMessage}?attachments=?contactId=-1?name=${Uri.encode(name)}")
    }

    fun navigateToForwardMessage(forwardMessage: String, attachmentList: List<Attachment>?, replyToContactId: Int?) {
        // '%' and '+' are escaped first so they survive the URL encoding round trip
        val encodedMessage = URLEncoder.encode(forwardMessage.replace("%", "%25").replace("+", "%2B"), Charsets.UTF_8.displayName())
        // Only the first 16 attachments are turned into JSON and encoded. A null list becomes the
        // literal "[]".
        val forwardAttachmentList = if (attachmentList != null) Uri.encode(Gson().toJson(attachmentList.take(16))) else "[]"
        // A missing reply contact is sent as -1.
        val contactId = if (replyToContactId != null) "?contactId=$replyToContactId" else "?contactId=-1"

        navController.navigate("newMessage?forwardMessage=$encodedMessage?attachments=$forwardAttachmentList${contactId}?name={name}")
    }

    fun navigateToUpdatePasscode() {
        // The current screen is popped first, so back from the new-passcode screen skips it.
        navController.popBackStack()
        navController.navigate("newPasscode")
    }

    fun navigateBack() {
        navController.navigateUp()
    }

    fun appToAccounts() {
        appActions.appToAccounts()
    }

    fun appToRegister() {
        appActions.appToRegister()
    }

    fun resetAppToMain() {
        // This restarts state for the whole application, not just the navigation stack.
        MiSecureMessagesApplication.restartAppState()
    }

    fun releaseToEnterPassword() {
        // Any Compose code that reads releaseState recomposes when this value changes.
        releaseState.value = ReleaseState.EnterPassword
    }

    fun releaseToUpdatePassword() {
        releaseState.value = ReleaseState.UpdatePassword
    }

    fun showPasscode(value: Boolean) {
        passcodeState.value = value
    }
}
