/*
 * Builds the app's navigation graph, mapping each MainScreens route to a screen or dialog driven
 * by the shared ReleaseViewModel. The start destination is chosen once, from whether a shared
 * attachment is pending and whether the login configuration allows attachments. A thread id from a
 * notification arrives through the MutableStateFlow and is consumed by the inbox route, while most
 * full-screen routes call setDrawerSelectedRow so the drawer highlights the active row. Navigation
 * out of screens goes through releaseViewModel.actions callbacks.
 */
package com.tallera.secure70.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.tallera.common.models.DialogButton
import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.screens.help.HelpScreen
import com.tallera.secure70.screens.inbox.InboxRoot
import com.tallera.secure70.screens.notificationDialog.NotificationDialogRoot
import com.tallera.secure70.screens.updatePasscode.UpdatePasscodeScreen
import com.tallera.secure70.screens.updatePasscode.UpdatePasscodeViewModel
import com.tallera.secure70.screens.webView.OnCallWebScreen
import com.tallera.secure70.screens.webView.TalleraWebScreen
import com.tallera.simpleComposeNavigation.SimpleNavRoute
import com.tallera.simpleComposeNavigation.simpleNavComposable
import com.tallera.simpleComposeNavigation.simpleNavDialog
import java.net.URLDecoder
import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun NavHost(
    padding: PaddingValues,
    releaseViewModel: ReleaseViewModel,
    navController: NavHostController,
    notificationThreadId: MutableStateFlow<Int?>,
    setDrawerSelectedRow: @Composable (route: SimpleNavRoute<*>) -> Unit,
    openDrawer: () -> Unit
) {
    // remember has no keys, so this runs only on first composition; a shared attachment set later
    // does not change the start route.
    val startDestination = remember {
        if(releaseViewModel.sharedAttachmentUri == null) MainScreens.Inbox
        else {
            // Assumes login has finished whenever a shared attachment is pending.
            val loginResult = releaseViewModel.loginResult.value
            // With attachments disabled, the pending URI is cleared so nothing later picks it up,
            // an error dialog is raised, and the graph starts at Inbox instead of NewMessage.
            if(!loginResult.configuration.attachments){
                releaseViewModel.sharedAttachmentUri = null
                // The dialog's only button just dismisses it; no other action follows.
                releaseViewModel.actions.dialogState.setDialog("Permission error", "Sending attachments not allowed", null, DialogButton("Ok"){
                    releaseViewModel.actions.dialogState.dismiss()
                })
                MainScreens.Inbox
            } else MainScreens.NewMessage
        }
    }
    androidx.navigation.compose.NavHost(
        navController = navController,
        startDestination = startDestination.fullRoute,
        modifier = Modifier.padding(padding)
    ) {
// MESSAGES
        simpleNavComposable(MainScreens.Inbox) { params: MainScreens.InboxScreenParams ->
            val threadId = if(notificationThreadId.value != null) notificationThreadId.value.also {
                // Clearing the flow makes the notification id one-shot: if it holds 12, the inbox
                // opens thread 12 and sets it to null, so later compositions fall back to the
                // route's own threadId parameter.
                notificationThreadId.value = null
            }
            else params.threadId
            // Keyed on Unit, the effect restarts only when this destination re-enters composition,
            // not on recomposition.
            LaunchedEffect(Unit){
                // Reads the message counts once when the inbox is shown
                releaseViewModel.getMessageCounts()
            }
            // Called on every composition of this destination, as in the other drawer routes.
            setDrawerSelectedRow(MainScreens.Inbox)
            InboxRoot(
                releaseViewModel,
                openDrawer,
                threadId,
                releaseViewModel.actions::navigateToNotificationDialog
            )
        }

        // usePlatformDefaultWidth = false lets the notification dialog size itself instead of
        // using the platform's default dialog width.
        simpleNavDialog(MainScreens.NotificationDialog, DialogProperties(usePlatformDefaultWidth = false)) {
            NotificationDialogRoot(releaseViewModel, releaseViewModel.actions::navigateBack)
        }

        simpleNavComposable(MainScreens.Thread){
            NavHostThreadContent(this@NavHost, releaseViewModel, setDrawerSelectedRow, navController)(it)
        }

// CONTACT MANAGEMENT
        simpleNavComposable(MainScreens.Roles){
            NavHostRolesContent(setDrawerSelectedRow, releaseViewModel, openDrawer)(it)
        }

        simpleNavComposable(MainScreens.Contacts){
            NavHostContactsContent(setDrawerSelectedRow, releaseViewModel, openDrawer)(it)
        }

        simpleNavComposable(MainScreens.Dialer){
            NavHostDialerContent(setDrawerSelectedRow, openDrawer, releaseViewModel)(it)
        }

        simpleNavDialog(MainScreens.ContactDetailsDialog){
            NavHostContactDetailsContent(releaseViewModel)(it)
        }

        simpleNavComposable(MainScreens.NewMessage){
            NavHostNewMessageContent(setDrawerSelectedRow, releaseViewModel)(it)
        }

        simpleNavComposable(MainScreens.Settings){
            NavHostSettingsContent(it, setDrawerSelectedRow, releaseViewModel)
        }

        simpleNavComposable(MainScreens.UpdatePasscode){
            // viewModel() caches the view model for this back stack entry, so the factory's
            // passcode arguments are read only when it is first created.
            UpdatePasscodeScreen(
                viewModel(factory = UpdatePasscodeViewModel.factory(
                    releaseViewModel.changePasscode(),
                    releaseViewModel.loginResult.value.configuration.passcodeComplexity
                ) {
                    // After a successful passcode change the login info is reloaded, with false as
                    // its first argument, and only then does the app navigate to the inbox.
                    releaseViewModel.getLoginInfo(false){
                        releaseViewModel.actions.navigateToInbox()
                    }
                }),
                releaseViewModel.actions::appToAccounts
            )
        }

        simpleNavComposable(MainScreens.Help){
            setDrawerSelectedRow(MainScreens.Help)
            // Help receives only the account's webservice version.
            HelpScreen(releaseViewModel.account.webserviceVersion)
        }

// TALLERA UI
        simpleNavComposable(MainScreens.OnCallWeb){
            setDrawerSelectedRow(MainScreens.OnCallWeb)
            // The router URL-encodes the address (and post data) for the route
            OnCallWebScreen(URLDecoder.decode(it.url, Charsets.UTF_8.displayName()), openDrawer, releaseViewModel.actions::navigateToNewMessageOnCall)
        }

        simpleNavComposable(MainScreens.TalleraWeb){
            setDrawerSelectedRow(MainScreens.TalleraWeb)
            // The url and optional postData are decoded before use; a null postData stays null,
            // and the title is passed without decoding.
            TalleraWebScreen(URLDecoder.decode(it.url, Charsets.UTF_8.displayName()), it.title,
                it.postData?.let { data -> URLDecoder.decode(data, Charsets.UTF_8.displayName()) }, openDrawer)
        }

        simpleNavComposable(MainScreens.StatusWeb){
            setDrawerSelectedRow(MainScreens.StatusWeb)
            // The status page uses the view model's statusUrl directly, with no decoding, a fixed
            // "Status" title and no post data.
            TalleraWebScreen(releaseViewModel.statusUrl, "Status", null, openDrawer)
        }
    }
}
