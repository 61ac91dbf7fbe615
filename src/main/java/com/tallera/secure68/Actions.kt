/*
 * Holds shared UI state for these screens and turns user actions into navigation routes. sso,
 * releaseState and passcodeState are exposed as Compose mutable state. The navigate methods encode
 * URLs, titles, messages and attachment lists so each fits inside one path or query segment of a
 * route. defaultErrorHandler is built from appToAccounts and the shared dialogState. Account and
 * app-level resets are passed on to appActions or the application class.
 */
package com.tallera.secure68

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
import com.tallera.secure68.models.ReleaseState
import com.tallera.secure68.networking.responseClasses.Attachment
import com.google.gson.Gson
import java.net.URLEncoder
import kotlin.text.Charsets

class Actions(private val navController: NavController, val appActions: AppActionsViewModel) {
    val sso: MutableState<LoginViewModel.SSO?> = mutableStateOf<LoginViewModel.SSO?>(null)

    val releaseState: MutableState<ReleaseState> = mutableStateOf<ReleaseState>(ReleaseState.Main)
    val passcodeState: MutableState<Boolean> = mutableStateOf(false)

    val dialogState = MsmDialogState()

    val defaultErrorHandler: DefaultErrorHandler = commonDefaultErrorHandler(::appToAccounts, dialogState)

    val loadingQueue = LoadingQueue()

    val showSso: (LoginViewModel.SSO?) -> Unit = { sso.value = it }

    fun navigateToInbox() {
        // Pops the current entry first, so the inbox replaces it instead of stacking on top of it.
        navController.popBackStack()
        navController.navigate("inboxThreads/0")
    }

    fun navigateToSettings() =
        navController.navigate("settings")

    fun navigateToHelp() =
        navController.navigate("help")

    fun navigateToOncallWeb(url: String) {
        val newUrl = URLEncoder.encode(url, Charsets.UTF_8.displayName())
        navController.navigate("oncallWeb/$newUrl")
    }

    fun navigateToTalleraWeb(url: String, title: String, postData: String?) {
        val modUrl = URLEncoder.encode(url, Charsets.UTF_8.displayName())
        // Uri.encode writes a space as %20, whereas URLEncoder writes it as +.
        val modTitle = Uri.encode(title)
        val modData =
            postData?.let { URLEncoder.encode(it, Charsets.UTF_8.displayName()) }
        // postData is added as a query argument only when present, so the null case uses the plain
        // two-segment route.
        val newRoute = if (modData != null) {
            "talleraWeb/$modUrl/$modTitle?postData=$modData"
        } else {
            "talleraWeb/$modUrl/$modTitle"
        }
        navController.navigate(newRoute)
    }

    fun navigateToContacts() =
        navController.navigate("contacts")

    fun navigateToNotificationDialog() =
        navController.navigate("notificationDialog")

    fun navigateToContactDetailsDialog(contactId: Int) {
        navController.navigate("contactDetailsDialog/$contactId")
    }

    fun navigateToThreadFromNotificationClick(threadId: Int) =
        if (navController.currentBackStackEntry?.destination?.route?.startsWith("inboxThreads/") == true) {
            navigateToThreadFromInbox(threadId)
        } else {
            navigateToThreadPopupToInbox(threadId)
        }

    fun navigateToThreadPopupToInbox(threadId: Int) =
        navigateToThread(threadId, true)

    fun navigateToThreadFromInbox(threadId: Int) =
        navigateToThread(threadId, false)

    /**
     * popUpToHome goes into the third route segment as the literal text true or false.
     */
    private fun navigateToThread(threadId: Int, popUpToHome: Boolean) =
        navController.navigate("thread/$threadId/$popUpToHome")

    fun navigateToNewMessage() =
        navController.navigate("newMessage")

    fun navigateToNewMessageOnCall(name: String) =
        navController.navigate("newMessage?forwardMessage={forwardMessage}?attachments=?contactId=-1?name=${Uri.encode(name)}")

    /**
     * The message is encoded twice; for example, "50%" becomes "50%25" after the replace and
     * "50%2525" after URLEncoder.
     */
    fun navigateToForwardMessage(
        forwardMessage: String,
        attachmentList: List<Attachment>?,
        replyToContactId: Int?
    ) {
        // Pre-escape '%' and '+' so they survive the route decoding
        val modMessage = URLEncoder.encode(
            forwardMessage.replace("%", "%25").replace("+", "%2B"),
            Charsets.UTF_8.displayName()
        )
        // Only the first 16 attachments are forwarded
        val modAttachments = attachmentList?.take(16)?.let {
            // The attachments are serialized to JSON with Gson and then Uri-encoded; a null list
            // becomes the literal [] instead.
            Uri.encode(Gson().toJson(it))
        } ?: "[]"
        // -1 is sent when there is no reply contact.
        val modReply = replyToContactId?.let { "?contactId=$it" } ?: "?contactId=-1"
        // The route carries a literal {name} placeholder in place of a name.
        navController.navigate("newMessage?forwardMessage=$modMessage?attachments=$modAttachments$modReply?name={name}")
    }

    fun navigateToUpdatePasscode() {
        // Pops the current entry before opening newPasscode, so going back does not return to it.
        navController.popBackStack()
        navController.navigate("newPasscode")
    }

    fun navigateBack() {
        navController.navigateUp()
    }

    fun appToAccounts() = appActions.appToAccounts()

    fun resetAppState() = appActions.resetAppState()

    fun resetAppToMain() = MiSecureMessagesApplication.restartAppState()

    fun releaseToEnterPassword() {
        releaseState.value = ReleaseState.EnterPassword
    }

    fun releaseToUpdatePassword() {
        releaseState.value = ReleaseState.UpdatePassword
    }

    fun showPasscode(value: Boolean) {
        passcodeState.value = value
    }
}
