package com.tallera.secure70.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import com.tallera.common.models.DialogButton
import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.screens.inbox.InboxRoot
import com.tallera.simpleComposeNavigation.SimpleNavRoute
import com.tallera.simpleComposeNavigation.simpleNavComposable
import com.tallera.simpleComposeNavigation.simpleNavDialog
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
    // Computed once per composition so the start route stays fixed across recompositions. A
    // pending shared attachment opens NewMessage, unless the configuration disallows attachments.
    val startDestination = remember {
        if(releaseViewModel.sharedAttachmentUri == null) MainScreens.Inbox
        else {
            // Assumes login has finished whenever a shared attachment is pending; the cast throws
            // if the value is not a LoginResult.
            val loginResult = releaseViewModel.loginResult.value as LoginResult
            if(!loginResult.configuration.attachments){
                // Dropping the URI keeps the refused attachment from being picked up again later.
                releaseViewModel.sharedAttachmentUri = null
                releaseViewModel.actions.dialogState.setDialog("Permission error", "Sending attachments not allowed", null, DialogButton("Ok"){
                    releaseViewModel.actions.dialogState.dismiss()
                })
                MainScreens.Inbox
            } else MainScreens.NewMessage
        }
    }
    // Fully qualified because an unqualified NavHost here would resolve to this function and call
    // itself.
    androidx.navigation.compose.NavHost(
        navController = navController,
        startDestination = startDestination.fullRoute,
        modifier = Modifier.padding(padding)
    ) {
// MESSAGES
        simpleNavComposable(MainScreens.Inbox) { params: MainScreens.InboxScreenParams ->
            val threadId = if(notificationThreadId.value != null) notificationThreadId.value.also {
                // The notification thread is consumed once; clearing it makes later visits to the
                // inbox use the route's threadId.
                notificationThreadId.value = null
            }
            else params.threadId
            LaunchedEffect(Unit){
                // Reads the message counts once when the inbox is shown
                releaseViewModel.messageCounts
            }
            setDrawerSelectedRow(MainScreens.Inbox)
            InboxRoot(
                releaseViewModel,
                openDrawer,
                threadId,
                releaseViewModel.actions::navigateToNotificationDialog
            )
        }

        // Lets the dialog set its own width instead of the platform default.
        simpleNavDialog(MainScreens.NotificationDialog, DialogProperties(usePlatformDefaultWidth = false)) {
            notificationDialog(releaseViewModel)
        }

        simpleNavComposable(MainScreens.Thread){
            threadScreen(this, releaseViewModel, setDrawerSelectedRow, navController)
        }

// CONTACT MANAGEMENT
        simpleNavComposable(MainScreens.Roles){
            rolesScreen(setDrawerSelectedRow, releaseViewModel, openDrawer)
        }

        simpleNavComposable(MainScreens.Contacts){
            contactsScreen(setDrawerSelectedRow, releaseViewModel, openDrawer)
        }

        simpleNavComposable(MainScreens.Dialer){
            dialerScreen(setDrawerSelectedRow, openDrawer, releaseViewModel)
        }

        simpleNavDialog(MainScreens.ContactDetailsDialog){
            contactDetailsDialogScreen(releaseViewModel)
        }

        simpleNavComposable(MainScreens.NewMessage){
            newMessageScreen(setDrawerSelectedRow, releaseViewModel)
        }

        simpleNavComposable(MainScreens.Settings){
            settingsScreen(setDrawerSelectedRow, releaseViewModel)
        }

        simpleNavComposable(MainScreens.UpdatePasscode){
            updatePasscodeScreen(
                releaseViewModel,
                {
                    // Reloads login info after the passcode change before going to the inbox.
                    releaseViewModel.getLoginInfo(false){
                        releaseViewModel.actions.navigateToInbox()
                    }
                },
                releaseViewModel.actions::appToAccounts
            )
        }

        simpleNavComposable(MainScreens.Help){
            helpScreen(setDrawerSelectedRow, releaseViewModel)
        }

// TALLERA UI
        simpleNavComposable(MainScreens.OnCallWeb){
            onCallWebScreen(setDrawerSelectedRow, openDrawer, releaseViewModel)
        }

        simpleNavComposable(MainScreens.TalleraWeb){
            talleraWebScreen(setDrawerSelectedRow, openDrawer)
        }
    }
}
