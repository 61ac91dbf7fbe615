/*
 * Composes a password-entry screen that keeps the typed password in local Compose state and hands
 * it to EnterPasswordViewModel for login. The view model is built from the navigation actions and
 * the enterPassword callback, and the screen renders whatever dialog the model's dialogState
 * holds. On first composition a launched effect moves focus to the password field. Both the
 * keyboard Done action and the Login button pass the current password to model.login, and the top
 * bar's back arrow goes to the accounts screen.
 */
package com.tallera.secure70.screens.enterPassword

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.android.awaitFrame

import com.tallera.common.composables.ForgotPassword
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure70.Actions
import com.tallera.secure70.networking.utils.MsmCallback

/**
 * The enterPassword callback takes a password string, an MsmCallback.MsmError and a no-argument
 * function; this screen only forwards it to the view model factory.
 */
@Composable
fun EnterPasswordScreen(
    actions: Actions,
    enterPassword: (String, MsmCallback.MsmError, () -> Unit) -> Unit
) {
    // Plain remember keeps the password only for this composition, so it starts empty again if the
    // screen is recreated, while the view model instance is retained.
    var password by remember { mutableStateOf("") }
    // viewModel returns the cached instance for the current owner, so the factory, with the
    // actions and callback captured here, is used only when the model is first created.
    val model: EnterPasswordViewModel =
        viewModel(factory = EnterPasswordViewModel.factory(actions, enterPassword))

    with(model) {
        dialogState.DialogDisplay()
    }

    // Remembered so the same requester stays attached to the field across recompositions.
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, this effect runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // Wait one frame so the text field is attached before requesting focus
        awaitFrame()
        focusRequester.safeRequestFocus()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Enter Your Password") },
                actions = {
                    IconButton(onClick = { actions.appToAccounts() }) {
                        // The explicit white tint overrides the app bar's default content color
                        // for this icon.
                        Icon(Icons.Default.ArrowBack, "Back to Accounts", tint = Color.White)
                    }
                }
            )
        },
        content = { paddingValues: PaddingValues ->
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(48.dp))
                // The focusRequester modifier ties this field to the launched effect above;
                // without it the focus request has no target.
                MsmPasswordTextField(
                    modifier = Modifier.focusRequester(focusRequester),
                    value = password,
                    onValueChange = { password = it },
                    labelString = "Password",
                    keyboardActions = KeyboardActions(onDone = { model.login(password) }),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
                )

                ForgotPassword()

                Button(
                    onClick = { model.login(password) }) { Text("Login") }
            }
        }
    )
}
