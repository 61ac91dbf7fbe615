/*
 * Renders a shared-device card offering two actions: switching user after a confirmation dialog,
 * or unregistering through a caller-supplied callback. A SharedDeviceAccountsViewModel built from
 * the shared-device configuration and app actions supplies the dialog and loading displays drawn
 * before the card.
 */
package com.tallera.secure70.accounts

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.composables.MsmCard
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.DialogButton

@Composable
fun SharedDeviceOptionsCard70(appActions: AppActionsViewModel, goToUnregister: () -> Unit){
    // The config's shared-device setup must be non-null or the !! throws; the factory is used only
    // when this ViewModel scope holds no existing model of this type.
    val model = viewModel<SharedDeviceAccountsViewModel>(factory = SharedDeviceAccountsViewModel.factory(
        DataAccess.Config().sharedDeviceSetup!!,
        appActions
    )
    )
    model.dialogState.DialogDisplay()
    model.loadingQueue.Loading()
    MsmCard {
        Text("Shared device options",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.h6
        )

        // Logout runs only from the dialog's Ok button; Cancel just dismisses.
        Button(onClick = {
            model.dialogState.setDialog("Change user",
                "Are you sure you want to logout of this account to change users?",
                DialogButton("Cancel") {model.dialogState.dismiss()},
                DialogButton("Ok") { model.changeUser()}
            )
        }) {
            Text("Switch user")
        }
        Button(onClick = { goToUnregister() }) {
            Text("Unregister shared device")
        }
    }
}
