/*
 * Shows a passcode entry screen that unlocks through the view model. Typed text is kept in local
 * Compose state and passed to validatePasscode when the keyboard Done action fires or the Validate
 * button is pressed. On first composition a one-time effect either starts the biometric prompt or
 * focuses the field. The top bar leads to the accounts screen, and the Help link opens a dialog
 * through the view model's dialog state.
 */
package com.tallera.secure67.screens.passcode

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.composables.SingleLineTextWithEllipsis
import com.tallera.common.composables.SnackbarState
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.DialogButton
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure67.ReleaseViewModel

import kotlinx.coroutines.android.awaitFrame

/**
 * The caller's showBiometricPrompt is given a String-reporting callback, here the snackbar setter,
 * so the prompt can surface its messages as dismissible snackbars on this screen's Scaffold.
 */
@Composable
fun Passcode(viewModel: ReleaseViewModel, showBiometricPrompt: ((String) -> Unit) -> Unit) {
    // The text lives only in remember, so it survives recomposition but is rebuilt empty when the
    // composable leaves composition.
    var passcode by remember { mutableStateOf("") }
    val coroutineScope = rememberCoroutineScope()
    // The snackbar state is remembered so the same host state object is passed to the Scaffold on
    // every recomposition; its messages run on the composition's coroutine scope.
    val snackbarState = remember { SnackbarState(coroutineScope) }

    // The requester has to be attached to the field through Modifier.focusRequester before focus
    // can be requested, and remembering it keeps that attachment stable.
    val focusRequester = remember { FocusRequester() }

    // Prompt for biometrics when enabled, otherwise focus the passcode field once the first frame is drawn
    LaunchedEffect(Unit) {
        // The Unit key makes this effect run once per entry into composition, so the biometric
        // setting is read only at that moment.
        if (DataAccess.Config().biometricActive)
            showBiometricPrompt(snackbarState::setDismissibleSnackbar)
        else {
            // Waiting one frame lets the field's focusRequester modifier attach first, because
            // requesting focus on an unattached requester fails.
            awaitFrame()
            focusRequester.safeRequestFocus()
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        scaffoldState = rememberScaffoldState(snackbarHostState = snackbarState.snackbarHostState),
        topBar = {
            TopAppBar(
                title = {
                    SingleLineTextWithEllipsis(viewModel.account.systemName + " Passcode")
                },
                actions = {
                    IconButton(onClick = { viewModel.actions.appToAccounts() }) {
                        Icon(imageVector = Icons.Outlined.Group, contentDescription = "Accounts")
                    }
                }
            )
        }
    ) {
        Column(
            modifier = Modifier
                .padding(it)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The Done action and the Validate button both call validatePasscode with the current
            // text, so the two ways of submitting behave the same.
            MsmPasswordTextField(
                modifier = Modifier.focusRequester(focusRequester),
                true, passcode,
                { newText -> passcode = newText },
                "Passcode",
                KeyboardActions(onDone = { viewModel.validatePasscode(passcode) }),
                KeyboardOptions(imeAction = ImeAction.Done), false
            )

            Button(onClick = { viewModel.validatePasscode(passcode) }) {
                Text("Validate")
            }

            Spacer(Modifier.height(16.dp))
            Text("Help", modifier = Modifier.clickable {
                // The dialog's Ok button closes it through the same dialogState that opened it.
                viewModel.dialogState.setDialog(
                    title = "Passcode help",
                    text = "Please contact your administrator to have your passcode reset.\n\nLeave field blank if you have never set a passcode.",
                    button = DialogButton("Ok") { viewModel.dialogState.dismiss() })
            }, color = MaterialTheme.colors.primary, textDecoration = TextDecoration.Underline)
        }

    }
}
