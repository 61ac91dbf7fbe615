/*
 * Renders a passcode entry screen that sends the typed value to the view model's validatePasscode,
 * either from the keyboard's Done action or from the Go button. On first composition it does one
 * of two things. If biometrics are active, it hands the biometric prompt a callback that shows
 * dismissible snackbars. Otherwise it waits one frame and focuses the passcode field. The passcode
 * text lives only in remembered Compose state, and the snackbar state shares the screen's
 * coroutine scope.
 */
package com.tallera.secure70.screens.passcode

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
import androidx.compose.material.icons.filled.ExitToApp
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
import com.tallera.secure70.ReleaseViewModel
import kotlinx.coroutines.android.awaitFrame

/**
 * showBiometricPrompt receives a function taking a String; here it is given
 * snackbarState::setDismissibleSnackbar, so any string the prompt passes to it appears as a
 * dismissible snackbar on this screen.
 */
@Composable
fun Passcode(
    viewModel: ReleaseViewModel,
    showBiometricPrompt: ((String) -> Unit) -> Unit
) {
    // Because it is remembered, the typed passcode survives recomposition, but it starts empty
    // each time the screen enters composition.
    var passcode by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Built once with the screen's scope; its host state is passed to the Scaffold below, so its
    // messages render on this screen.
    val snackbarState = remember {
        SnackbarState(scope)
    }
    val focusRequester = remember { FocusRequester() }

    // Keyed on Unit, so this runs once when the screen enters composition and not on later
    // recompositions.
    LaunchedEffect(Unit) {
        if (DataAccess.Config().biometricActive) {
            showBiometricPrompt(snackbarState::setDismissibleSnackbar)
        } else {
            // Waiting one frame gives the text field below a chance to be laid out with its
            // focusRequester modifier before focus is requested.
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
                    SingleLineTextWithEllipsis(
                        text = viewModel.account.systemName + " Passcode"
                    )
                },
                actions = {
                    IconButton(
                        onClick = { viewModel.actions.appToAccounts() }
                    ) {
                        // The button has no visible text, so contentDescription gives the icon its
                        // accessible label.
                        Icon(Icons.Filled.ExitToApp, contentDescription = "Log out")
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
            // The Done key here and the Go button below make the same validatePasscode call with
            // the current text, so an empty field is submitted as an empty string, which the help
            // text tells users to do if they never set a passcode.
            MsmPasswordTextField(
                modifier = Modifier.focusRequester(focusRequester),
                value = passcode,
                onValueChange = { passcode = it },
                labelString = "Passcode",
                keyboardActions = KeyboardActions(
                    onDone = { viewModel.validatePasscode(passcode) }
                ),
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Done
                )
            )
            Button(
                onClick = {
                    viewModel.validatePasscode(passcode)
                },
            ) {
                Text("Go")
            }
            Spacer(Modifier.height(16.dp))
            Text(
                "Help",
                Modifier.clickable {
                    // Opens a help dialog whose only button dismisses it through the same
                    // dialogState.
                    viewModel.dialogState.setDialog(
                        "Passcode help",
                        "Please contact your administrator to have your passcode reset.\n\nLeave field blank if you have never set a passcode.",
                        null,
                        DialogButton(
                            "Ok",
                            onClick = { viewModel.dialogState.dismiss() }
                        )
                    )
                },
                color = MaterialTheme.colors.primary,
                textDecoration = TextDecoration.Underline
            )
        }
    }
}
