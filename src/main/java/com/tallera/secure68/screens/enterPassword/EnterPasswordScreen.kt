/*
 * Shows a password entry screen and hands the typed password to EnterPasswordViewModel for login,
 * building that view model from the given actions and enterPassword callback. Each composition
 * renders the view model's dialogState through DialogDisplay. After the first frame, focus moves
 * to the password field. The keyboard Done action and the Next button both call vm.login with the
 * current text, and the back icon calls actions.appToAccounts.
 */
package com.tallera.secure68.screens.enterPassword

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.tallera.secure68.Actions
import com.tallera.secure68.networking.utils.MsmCallback
import kotlinx.coroutines.android.awaitFrame

@Composable
fun EnterPasswordScreen(actions: Actions, enterPassword: (String, MsmCallback.MsmError, () -> Unit) -> Unit) {
    // Held with remember, so the typed text survives recomposition but is not saved across
    // activity recreation.
    val passwordState = remember { mutableStateOf("") }

    // viewModel returns the instance already stored for this owner if one exists, so the factory
    // and its lambdas only matter the first time the screen creates it.
    val vm: EnterPasswordViewModel = viewModel(
        factory = EnterPasswordViewModelFactory(
            actions = actions, enterPassword = enterPassword
        )
    )
    vm.dialogState.DialogDisplay()

    val passwordFocusRequester = remember { FocusRequester() }
    // Keyed on Unit, so this runs once when the screen enters composition. Waiting one frame lets
    // the focusRequester modifier attach to the field, because requesting focus before that has no
    // node to focus.
    LaunchedEffect(Unit) {
        awaitFrame()
        passwordFocusRequester.safeRequestFocus()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Company Name",
                    )
                },
                actions = {
                    IconButton(onClick = { actions.appToAccounts() }) {
                        // Placed in the actions slot, so the back arrow sits at the trailing end
                        // of the bar, not in the navigation slot.
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "Back",
                        )
                    }
                },
            )
        },
    ) {
        // padding(it) applies the Scaffold's inner padding so the content starts below the top
        // bar.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .padding(it)
                .verticalScroll(rememberScrollState())
                .fillMaxSize()

        ) {
            Spacer(modifier = Modifier.height(48.dp))
            MsmPasswordTextField(
                modifier = Modifier.focusRequester(passwordFocusRequester),
                value = passwordState.value,
                labelString = "Password",
                onValueChange = { passwordState.value = it },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(
                    onDone = {
                        vm.login(passwordState.value)
                    },
                ),
            )
            ForgotPassword()
            // Reads passwordState at click time, so it submits the same text as the keyboard Done
            // action.
            Button(onClick = { vm.login(passwordState.value) }) {
                Text(
                    text = "Next",
                )
            }
        }
    }
}
