/*
 * Shows a password entry screen. The typed password is kept in local Compose state and passed to
 * EnterPasswordViewModel.login when the user taps Log In or presses the keyboard's Done key. The
 * view model is built through EnterPasswordViewModelFactory from the given actions and
 * enterPassword callback, and its dialogState is drawn on each recomposition. The password field
 * gets focus once, after the first frame, and the back arrow calls actions.appToAccounts.
 */
package com.tallera.secure67.screens.enterPassword

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.tallera.common.composables.ForgotPassword
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure67.Actions
import com.tallera.secure67.networking.utils.MsmCallback

import kotlinx.coroutines.android.awaitFrame

@Composable
fun EnterPasswordScreen(actions: Actions, enterPassword: (String, MsmCallback.MsmError, () -> Unit) -> Unit) {
    // The password lives in remember rather than in the view model, so it starts empty again
    // whenever the screen re-enters composition.
    var password by remember { mutableStateOf("") }
    // viewModel returns the cached instance for the current store owner, so the factory, and with
    // it these actions and callback, is only used the first time the model is created.
    val model: EnterPasswordViewModel = viewModel(factory = EnterPasswordViewModelFactory(actions, enterPassword))
    model.dialogState.DialogDisplay()

    // Remembered so the requester attached to the field and the one focused in the effect stay the
    // same object across recompositions.
    val requester = remember { FocusRequester() }

    // Wait one frame so the text field is attached before requesting focus
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once when the screen enters composition, not on each
        // recomposition.
        awaitFrame()
        requester.safeRequestFocus()
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Enter Password") }, actions = {
                IconButton(onClick = { actions.appToAccounts() }) { Icon(Icons.Default.ArrowBack, contentDescription = "Account") }
            })
        }
    ) {
        // The Scaffold's inner padding is applied first, so the scrolling column starts below the
        // top bar.
        Column(
            modifier = Modifier
                .padding(it)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
             horizontalAlignment = Alignment.CenterHorizontally

            ) {
            Spacer(modifier = Modifier.height(48.dp))
            MsmPasswordTextField(
                value = password,
                onValueChange = {password = it},
                labelString = "Password",
                keyboardActions = KeyboardActions(onDone = {model.login(password)}),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                modifier = Modifier.focusRequester(requester),
            )
            ForgotPassword()
            // This and the Done key both pass the current password to login unchanged, so an empty
            // string is submitted as it is.
            Button(onClick = { model.login(password) }) { Text("Log In") }
        }
    }

}
