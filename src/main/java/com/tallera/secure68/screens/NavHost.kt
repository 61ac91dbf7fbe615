/*
 * Builds the release's navigation graph on the given controller, choosing once whether the start
 * is the inbox or the new message screen for a shared file. Screens read their arguments from back
 * stack entries, and several report their drawer row through onRowSelected when first shown. The
 * threadId flow carries a clicked notification's thread into the inbox a single time, while the
 * shared attachment URI lives in ReleaseViewModel so the new message screen can clear it.
 */
package com.tallera.secure68.screens

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.navArgument
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tallera.common.models.DialogButton
import com.tallera.secure68.ReleaseViewModel
import com.tallera.secure68.networking.responseClasses.Attachment
import com.tallera.secure68.screens.contacts.ContactsNavigationRoot
import com.tallera.secure68.screens.help.HelpScreen
import com.tallera.secure68.screens.inbox.InboxRoot
import com.tallera.secure68.screens.newMessage.NewMessageRoot
import com.tallera.secure68.screens.notificationDialog.NotificationDialogRoot
import com.tallera.secure68.screens.settings.SettingsRoot
import com.tallera.secure68.screens.thread.ThreadRoot
import com.tallera.secure68.screens.updatePasscode.UpdatePasscodeScreen
import com.tallera.secure68.screens.updatePasscode.UpdatePasscodeViewModel
import com.tallera.secure68.screens.updatePasscode.UpdatePasscodeViewModelFactory
import com.tallera.secure68.screens.webView.OnCallWebScreen
import com.tallera.secure68.screens.webView.TalleraWebScreen
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Registers every route the release's Actions navigate to. The start is the inbox, or the new
 * message screen while a shared file waits to be sent.
 */
@Composable
fun NavHost(
    padding: PaddingValues,
    releaseViewModel: ReleaseViewModel,
    navController: NavHostController,
    threadId: MutableStateFlow<Int?>,
    onRowSelected: (String) -> Unit,
    openDrawer: () -> Unit
) {
    val actions = releaseViewModel.actions
    // remember keeps the choice fixed for this composition, so the permission dialog and the
    // clearing of the shared file happen once rather than on every recomposition.
    val startDestination = remember {
        if (releaseViewModel.sharedAttachmentUri == null) "${Screens.Inbox}/{threadId}"
        else {
            // When the login forbids attachments, the shared file is dropped, a dialog explains
            // why, and the inbox is opened instead.
            if (!releaseViewModel.loginResult.value.data.configuration.attachments) {
                releaseViewModel.sharedAttachmentUri = null
                actions.dialogState.setDialog("Permission error", "Sending attachments not allowed", DialogButton("Ok") {
                    actions.dialogState.dismiss()
                })
                "${Screens.Inbox}/{threadId}"
            } else newMessageRoute
        }
    }
    // Fully qualified: an unqualified NavHost here would be this function.
    androidx.navigation.compose.NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = Modifier.padding(padding)
    ) {
        // The start destination is this pattern itself, so the default of 0 applies when no thread
        // is given.
        composable(
            "${Screens.Inbox}/{threadId}",
            arguments = listOf(navArgument("threadId") { type = NavType.IntType; defaultValue = 0 })
        ) { entry ->
            LaunchedEffect(Unit) { onRowSelected(Screens.Inbox) }
            // A thread from a clicked notification is opened once; later visits use the route.
            val initialThreadId = threadId.value?.also { threadId.value = null }
                ?: entry.arguments?.getInt("threadId")
            // The function reference lets the inbox open the notification dialog without touching
            // the controller.
            InboxRoot(releaseViewModel, openDrawer, initialThreadId, actions::navigateToNotificationDialog)
        }

        dialog(Screens.NotificationDialog, dialogProperties = DialogProperties(usePlatformDefaultWidth = false)) {
            // Closing pops this dialog off the back stack, back to the screen beneath it.
            NotificationDialogRoot(releaseViewModel) { navController.popBackStack() }
        }

        composable(
            "${Screens.Thread}/{threadId}/{popUp}",
            arguments = listOf(
                navArgument("threadId") { type = NavType.IntType },
                navArgument("popUp") { type = NavType.BoolType }
            )
        ) { entry ->
            val id = entry.arguments?.getInt("threadId")
            // Looked up once among threads already loaded in threadsRepo; an ID missing from that
            // list renders nothing.
            val thread = remember { releaseViewModel.repoHolder.threadsRepo.threads.value.firstOrNull { it.threadId == id } }
            // Opened over a screen other than the inbox, Back leads to the inbox.
            BackHandler(enabled = entry.arguments?.getBoolean("popUp") == true) { actions.navigateToInbox() }
            if (thread != null) ThreadRoot(releaseViewModel, thread)
        }

        composable(
            newMessageRoute,
            arguments = listOf(
                navArgument("forwardMessage") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("attachments") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("contactId") { type = NavType.IntType; defaultValue = -1 },
                navArgument("name") { type = NavType.StringType; nullable = true; defaultValue = null },
            )
        ) { entry ->
            val args = entry.arguments
            // The argument holds JSON for a List<Attachment>; with no argument the list is null.
            val attachments: List<Attachment>? = args?.getString("attachments")?.let {
                Gson().fromJson(it, object : TypeToken<List<Attachment>>() {}.type)
            }
            // A query argument left as its placeholder arrives as the literal {forwardMessage} or
            // {name} and is treated as absent; a contactId of -1 likewise means no reply.
            NewMessageRoot(
                releaseViewModel = releaseViewModel,
                sharedAttachmentUri = releaseViewModel.sharedAttachmentUri,
                setSharedAttachmentUri = { uri: Uri? -> releaseViewModel.sharedAttachmentUri = uri },
                forwardMessage = args?.getString("forwardMessage")?.takeIf { it != "{forwardMessage}" },
                forwardAttachments = attachments,
                replyToContactId = args?.getInt("contactId")?.takeIf { it != -1 },
                name = args?.getString("name")?.takeIf { it != "{name}" },
            )
        }

        composable(NavGraphs.Contacts) {
            // LaunchedEffect(Unit) reports the drawer row once each time this destination enters
            // composition.
            LaunchedEffect(Unit) { onRowSelected(NavGraphs.Contacts) }
            ContactsNavigationRoot(releaseViewModel, openDrawer)
        }

        dialog(
            "${Screens.ContactDetailsDialog}/{contactId}",
            arguments = listOf(navArgument("contactId") { type = NavType.IntType })
        ) {
            NavHostLambda9(releaseViewModel, it)
        }

        composable(Screens.Settings) {
            LaunchedEffect(Unit) { onRowSelected(Screens.Settings) }
            SettingsRoot(releaseViewModel)
        }

        composable(Screens.UpdatePasscode) {
            // viewModel() keeps one UpdatePasscodeViewModel per back stack entry, so the factory
            // and the complexity rules it reads from the current login result are used only when
            // the entry first creates it.
            val viewModel: UpdatePasscodeViewModel = viewModel(
                factory = UpdatePasscodeViewModelFactory(
                    releaseViewModel.changePasscode(),
                    releaseViewModel.loginResult.value.data.configuration.passcodeComplexity
                ) {
                    // Login info is reloaded after the change before going to the inbox.
                    releaseViewModel.getLoginInfo(false) { actions.navigateToInbox() }
                }
            )
            UpdatePasscodeScreen(viewModel, actions::appToAccounts)
        }

        composable(Screens.Help) {
            LaunchedEffect(Unit) { onRowSelected(Screens.Help) }
            HelpScreen(releaseViewModel.account.webserviceVersion)
        }

        composable(
            "${Screens.OncallWeb}/{url}",
            arguments = listOf(navArgument("url") { type = NavType.StringType })
        ) { entry ->
            LaunchedEffect(Unit) { onRowSelected(Screens.OncallWeb) }
            // The URL arrives percent-encoded in the route and is decoded here; a missing argument
            // decodes to an empty string.
            OnCallWebScreen(
                Uri.decode(entry.arguments?.getString("url") ?: ""),
                openDrawer,
                actions::navigateToNewMessageOnCall
            )
        }

        // postData is an optional query argument, so it is null unless the caller appends it.
        composable(
            "${Screens.TalleraWeb}/{url}/{title}?postData={postData}",
            arguments = listOf(
                navArgument("url") { type = NavType.StringType },
                navArgument("title") { type = NavType.StringType },
                navArgument("postData") { type = NavType.StringType; nullable = true; defaultValue = null },
            )
        ) { entry ->
            val title = entry.arguments?.getString("title") ?: ""
            // Keyed on title, so the effect runs again if the title changes; the title itself
            // names the drawer row.
            LaunchedEffect(title) { onRowSelected(title) }
            TalleraWebScreen(
                Uri.decode(entry.arguments?.getString("url") ?: ""),
                title,
                entry.arguments?.getString("postData"),
                openDrawer
            )
        }
    }
}

/**
 * Used both as the start destination and as the composable's route, so the two always name the
 * same pattern.
 */
private const val newMessageRoute =
    "${Screens.NewMessage}?forwardMessage={forwardMessage}?attachments={attachments}?contactId={contactId}?name={name}"
