/*
 * Shows a card of shared-device options for the stored setup, letting the user change user after a
 * confirmation dialog or go to the unregister screen. It gets the accounts view model through its
 * factory and renders that model's dialog and loading state.
 */
package com.tallera.secure68.accounts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.composables.MsmCard
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.DialogButton

/**
 * Two row-scoped labels for the credential options, in order.
 */
internal val sharedDeviceCredentialOptions = listOf<@Composable RowScope.() -> Unit> (
	{
		Text("Switch user")
	},
	{
		Text("Unregister shared device")
	},
)

@Composable
fun SharedDeviceOptionsCard68(
    appActions: AppActionsViewModel,
    navigateToUnregisterDevice68: () -> Unit
) {
    // Throws if no shared-device setup is stored, so this card needs one.
    val sharedDeviceSetup = DataAccess.Config().sharedDeviceSetup!!
    val factory = SharedDeviceAccountsFactory(sharedDeviceSetup, appActions)
    // viewModel reuses the instance for the same owner, so the factory and the config request in
    // its init run only the first time.
    val model = viewModel<SharedDeviceAccountsViewModel>(factory = factory)
    model.dialogState.DialogDisplay()
    model.loadingQueue.Loading()

    MsmCard {
        Text(
            text = "Shared device options",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.h6
        )
        // Ok calls changeUser, which deletes accounts and restarts, while Cancel only dismisses.
        Button(
            onClick = {
                model.dialogState.setDialog(
                    "Change user",
                    "Are you sure you want to logout of this account to change users?",
                    DialogButton("Cancel"
                    ) { model.dialogState.dismiss() },
                    DialogButton("Ok"
                    ) { model.changeUser() },
                )
            }
        ) {
            Text("Change user")
        }
        Button(
            onClick = {
                navigateToUnregisterDevice68()
            }
        ) {
            Text("Unregister device")
        }
    }
}
