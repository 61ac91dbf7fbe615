/*
 * Renders the account picker screen and the small navigation graph around it. AccountsNav builds a
 * NavHost that starts on AccountsRoot and has two unregister routes, each backed by a screen from
 * a different package. It builds an AccountsActions from the same nav controller and passes it
 * down, so the shared-device options card can navigate inside this graph. AccountsRoot reads the
 * view model's account list and groups it into cards by customer number. It also keeps a local
 * selected license that starts from the stored config and is written back only when the check
 * button is tapped.
 */
package com.tallera.secure.accounts

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.Divider
import androidx.compose.material.ripple
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddCircle
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.RemoveCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.composables.MsmCard
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.composables.versionClick
import com.tallera.common.composables.versionCode
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.getMessageCount.MessageCount
import com.tallera.common.models.DialogButton
import com.tallera.secure.releaseChecks.SharedDeviceOptionsCardReleaseMap
import com.tallera.secure68.accounts.UnregisterSharedDeviceScreen
import com.tallera.secure70.accounts.UnregisterSharedDeviceScreen as UnregisterSharedDeviceScreen70

@Composable
fun AccountsNav(appActions: AppActionsViewModel) {
    // The nav controller is remembered across recompositions, so AccountsActions is always built
    // around the same controller even though the wrapper itself is recreated each time.
    val navController = rememberNavController()
    val accountsActions = AccountsActions(navController)

    // Route strings here must match the strings used when navigating, or navigation to the
    // unregister screens fails to find a destination.
    NavHost(navController, startDestination = "accounts") {
        composable("accounts") {
            AccountsRoot(appActions, accountsActions)
        }
        composable("unregister68") {
            UnregisterSharedDeviceScreen(appActions)
        }
        composable("unregister70") {
            UnregisterSharedDeviceScreen70(appActions)
        }
    }
}

@Composable
fun AccountsRoot(
    appActions: AppActionsViewModel,
    accountsActions: AccountsActions
) {
    // Inside a NavHost destination, viewModel() is scoped to that back stack entry, so the account
    // list survives recomposition of the "accounts" route.
    val viewModel: AccountsViewModel = viewModel()
    val observableList = viewModel.accounts


    // Group accounts by customer number, sorted ascending
    val groupedAccounts by derivedStateOf {
        // Example: accounts with customer numbers 20, 10, 20 produce two cards, 10 first and then
        // 20. The two accounts under 20 keep their original list order, because groupBy preserves
        // encounter order.
        observableList.value
            .groupBy { it.customerNumber }
            .toSortedMap(compareBy { it })
    }

    // Falls back to an empty string when no license is stored. Changing it only affects this
    // screen until the check button copies it into the config.
    var selectedLicense by remember {
        mutableStateOf(DataAccess.Config().currentLicense ?: "")
    }

    // Back leaves for the main screen without saving the selection.
    BackHandler {
        appActions.appToMain()
    }

    // Shows whatever dialog the view model's dialog state currently holds. The remove button fills
    // it through setDialog.
    viewModel.dialogState.DialogDisplay()

    Scaffold(
        topBar = { TopAppBar(title = { Text("Accounts") }) }
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .background(MaterialTheme.colors.lightGraySurface)
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) gives the scrolling account list all the height left over, so the footer
            // card below stays on screen however many accounts there are.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .background(MaterialTheme.colors.lightGraySurface)
                    .verticalScroll(rememberScrollState()),
            ) {
                // -----------------------------
                // Accounts structure
                // -----------------------------
                groupedAccounts.forEach { (_, accounts) ->
                    MsmCard {

                        // Each row gets its own MessageCount built from its account. Its value is
                        // shown beside the system name.
                        accounts.forEachIndexed { i, account ->
                            val count = MessageCount(account)
                            Surface(color = MaterialTheme.colors.surface) {
                                Row(
                                    modifier = Modifier
                                        .clickable { selectedLicense = account.license }
                                        .fillMaxWidth(),

                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Keyed on Unit, the fetch starts once when the row enters
                                    // composition and is not restarted by later recompositions.
                                    LaunchedEffect(Unit) {
                                        count.getMessageCount()
                                    }
                                    // The radio button and the whole row both set the same
                                    // license, so tapping anywhere on the row selects it.
                                    RadioButton(
                                        selected = account.license == selectedLicense,
                                        onClick = { selectedLicense = account.license }
                                    )
                                    Text(
                                        text = account.systemName,
                                        modifier = Modifier
                                            .weight(1f)
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Text("(${count.messageCountValue})")
                                    Spacer(modifier = Modifier.width(8.dp))

                                }
                            }
                            // Dividers go only between rows. With three accounts, indices 0 and 1
                            // get one and index 2, the lastIndex, does not.
                            if (accounts.lastIndex != i) {
                                Divider()
                            }
                        }
                    }
                }
            }
            // -----------------------------
            // Footer Card
            // -----------------------------
            MsmCard {
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {

                    // Adding and removing accounts is only offered when the device is not shared
                    if (!DataAccess.Config().isSharedDevice) {
                        // Registration is handled outside this screen through the app-level
                        // actions.
                        BigIconButton(Icons.Rounded.AddCircle, "Add account") {
                            appActions.appToRegister()
                        }
                        BigIconButton(Icons.Rounded.RemoveCircle, "Remove account") {

                            // The account is looked up by license in the current list. If the
                            // selected license matches no account, the tap does nothing and no
                            // dialog opens.
                            val accountToDelete =
                                viewModel.accounts.value
                                    .firstOrNull { it.license == selectedLicense }

                            if (accountToDelete != null) {
                                // Nothing is deleted until the dialog's right button is pressed.
                                // Cancel only dismisses the dialog.
                                viewModel.dialogState.setDialog(
                                    title = "Delete account",
                                    text = "Are you sure you want to remove group - ${accountToDelete.systemName}?",
                                    leftButton = DialogButton("Cancel") { viewModel.dialogState.dismiss() },
                                    rightButton = DialogButton("Delete") { viewModel.deleteAccount(accountToDelete) }
                                )
                            }
                        }
                    }
                    BigIconButton(Icons.Rounded.CheckCircle, "Add account") {
                        // Commits the local selection to the config before leaving, so the main
                        // screen sees the newly chosen account.
                        DataAccess.Config().currentLicense = selectedLicense
                        appActions.appToMain()
                    }

                }
                Spacer(modifier = Modifier.height(8.dp))
                // The versionCode result is remembered, so it is computed once while this card
                // stays composed. The same literal is passed to versionClick.
                val s = remember{ versionCode("7.0.5.3") }
                Text(
                    text = "Version: $s",
                    modifier = Modifier.versionClick("7.0.5.3")
                )
                Spacer(modifier = Modifier.height(8.dp))
            }

            // The shared-device card appears only when the device is shared and a setup is stored.
            // The web service version in that setup picks which release's card is used.
            if (DataAccess.Config().isSharedDevice) {
                val sharedDeviceSetup = DataAccess.Config().sharedDeviceSetup
                if (sharedDeviceSetup != null){
                    val gtr =
                        SharedDeviceOptionsCardReleaseMap(sharedDeviceSetup.webServiceVersion, appActions, accountsActions)
                    // goToRelease() returns a function, and the trailing () calls it right away to
                    // emit the chosen card in this column.
                    gtr.goToRelease()()

                }
            }
            Spacer(Modifier.width(8.dp))
        }
    }
}

/**
 * Draws a 56dp tinted icon as a button. Its unbounded 36dp ripple spreads a little past the icon's
 * edges. The interaction source is remembered for each call site, so each button keeps its own
 * press state.
 */
@Composable
fun BigIconButton(imageVector: ImageVector, contentDescription: String, action: () -> Unit) {
    Icon(
        imageVector,
        contentDescription,
        modifier = Modifier
            .size(56.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = false, radius = 36.dp),
                onClick = { action() }
            ),
        tint = MaterialTheme.colors.primary
    )
}
