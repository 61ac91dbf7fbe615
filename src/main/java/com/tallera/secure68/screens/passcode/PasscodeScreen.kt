/*
 * Shows an account's passcode entry screen and sends the typed passcode to the view model for
 * checking. On first composition it either opens the biometric prompt, when the stored config has
 * biometrics active, or puts focus in the passcode field. The keyboard's Done action and the
 * button both submit through validatePasscode. The top bar shows the account name with a button
 * back to the accounts list, and a Help link opens a dialog through the view model's dialog state.
 */
package com.tallera.secure68.screens.passcode

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.foundation.layout.Spacer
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
import com.tallera.secure68.ReleaseViewModel
import kotlinx.coroutines.android.awaitFrame

@Composable
fun Passcode(viewModel: ReleaseViewModel, showBiometricPrompt: (((String) -> Unit) -> Unit)) {
    // The typed passcode starts empty and is submitted as it stands, so a blank value is a valid
    // submission, as the help text suggests for accounts without a passcode.
    val passcode = remember { mutableStateOf("") }
    val coroutineScope = rememberCoroutineScope()
    // Remembered together with the composition's scope, so the Scaffold and the biometric callback
    // share the same snackbar host.
    val snackbarState = remember { SnackbarState(coroutineScope = coroutineScope) }
    val focusRequester = remember { FocusRequester() }

    // Keyed on Unit, so this runs once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) {
        if (DataAccess.Config().biometricActive) {
            // The prompt is given setDismissibleSnackbar as its String callback, so it can show a
            // message in this screen's snackbar. On this path the field is not focused.
            showBiometricPrompt(snackbarState::setDismissibleSnackbar)
        } else {
            // Waits one frame so that the text field holding the focusRequester modifier is
            // composed and attached before focus is requested.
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
                    IconButton(onClick = { viewModel.actions.appToAccounts() }, content = accountsIcon)
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Its focusRequester modifier links this field to the requester used by the launched
            // effect above.
            MsmPasswordTextField(
                modifier = Modifier.focusRequester(focusRequester),
                value = passcode.value,
                onValueChange = { passcode.value = it },
                labelString = "Passcode",
                keyboardActions = KeyboardActions(onDone = {
                    validatePasscode(viewModel, passcode)
                }),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
            )

            Button(onClick = { validatePasscode(viewModel, passcode) }, content = enterPasscodeLabel)

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = "Help",
                modifier = Modifier.clickable(onClick = {
                    viewModel.dialogState.setDialog(
                        "Passcode help",
                        "Please contact your administrator to have your passcode reset.\n\nLeave field blank if you have never set a passcode.",
                        null,
                        DialogButton("Ok", onClick = { viewModel.dialogState.dismiss() })
                    )
                }),
                color = MaterialTheme.colors.primary,
                textDecoration = TextDecoration.Underline
            )
        }
    }
}

/**
 * Reads the state when the user submits, so both triggers send the latest text, with no trimming
 * or empty check here.
 */
private fun validatePasscode(model: ReleaseViewModel, state: MutableState<String>) {
    model.validatePasscode(state.value)
}
