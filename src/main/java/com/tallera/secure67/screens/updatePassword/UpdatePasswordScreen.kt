/*
 * Presents a password-change form with three fields (old password, new password checked live
 * against complexity rules, and a retype field) while swallowing back presses. The typed values
 * live in remembered Compose state owned by the screen. A derived flag enables the submit button
 * and the keyboard Done action only when the new password differs from the old one and passes the
 * rules. Both submit paths call updatePassword, which either raises a mismatch dialog or hands the
 * old and new values to the view model, whose dialog state is drawn near the top of the
 * composable.
 */
package com.tallera.secure67.screens.updatePassword

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.material.icons.filled.Error
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel

import com.tallera.common.composables.ForgotPassword
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.models.DialogButton
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure67.composables.ComplexityRulesField
import com.tallera.secure67.networking.responseClasses.ComplexityRules
import com.tallera.secure67.utils.ChangePassword
import com.tallera.secure67.R

import kotlinx.coroutines.android.awaitFrame

@Composable
fun UpdatePasswordScreen(
    changePassword: ChangePassword,
    passwordComplexity: ComplexityRules,
    appToAccounts: () -> Unit
) {
    val oldPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val retypeNewPassword = remember { mutableStateOf("") }
    // The factory is used only when no view model of this type exists yet for the current owner,
    // so an existing instance is reused and later arguments are ignored.
    val viewModel =
        viewModel<UpdatePasswordViewModel>(factory = UpdatePasswordViewModelFactory(changePassword, passwordComplexity))

    viewModel.dialogState.DialogDisplay()

    // Destructured into value and setter. A null value hides the red error row further down.
    val (errorText, setErrorText) = remember { mutableStateOf<String?>(null) }

    val enabled = remember {
        // Reads only oldPassword and newPassword, so it recomputes when either changes. The retype
        // field plays no part in enabling. When it turns true it also clears the error text as a
        // side effect.
        derivedStateOf {
            val areEqual = oldPassword.value == newPassword.value
            if (!areEqual && passwordComplexity.passesRules(newPassword.value)) {
                setErrorText(null)
                true
            } else {
                false
            }
        }
    }

    when {
        // Evaluated on every recomposition and writes error state during composition. For example,
        // old "pw" and new "pw" shows the reuse message, while two empty fields show nothing
        // because of the isNotEmpty guard.
        newPassword.value.isNotEmpty() && oldPassword.value == newPassword.value -> {
            setErrorText("You cannot reuse an old password. Please enter a new password.")
        }
        else -> {
            setErrorText(null)
        }
    }

    val oldPasswordLabel = "Old Password"

    // Remembered so the same requester stays attached to the old-password field across
    // recompositions.
    val requester = remember { FocusRequester() }

    // Wait two frames so the field is laid out before requesting focus
    LaunchedEffect(Unit) {
        awaitFrame()
        awaitFrame()
        requester.safeRequestFocus()
    }

    // Disable Back Button
    BackHandler {}

    Scaffold(
        topBar = {
            TopAppBar(title = ComposableSingletonsUpdatePasswordScreen.changePasswordTitle, actions = {
                IconButton(onClick = { appToAccounts() }, content = ComposableSingletonsUpdatePasswordScreen.accountsIcon)
            })
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .verticalScroll(state = rememberScrollState())
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(48.dp))
            MsmPasswordTextField(
                modifier = Modifier.focusRequester(requester),
                value = oldPassword.value,
                onValueChange = { oldPassword.value = it },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                labelString = oldPasswordLabel
            )
            ComplexityRulesField(
                complexityRules = viewModel.passwordComplexityRules,
                value = newPassword.value,
                onValueChange = { newPassword.value = it },
                labelString = stringResource(R.string.new_password),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
            )
            // Offers Done only while the derived flag is true, which keeps the keyboard from
            // submitting a new password that is reused or fails the rules.
            val keyboardOptions = KeyboardOptions(imeAction = if (enabled.value) ImeAction.Done else ImeAction.None)
            // Done follows the same path as the button, so the retype comparison happens in
            // updatePassword rather than in the enabling logic.
            val keyboardActions = KeyboardActions(onDone = { updatePassword(viewModel, newPassword, retypeNewPassword, oldPassword) })
            MsmPasswordTextField(
                value = retypeNewPassword.value,
                onValueChange = { retypeNewPassword.value = it },
                labelString = stringResource(R.string.retype_new_password),
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions
            )
            ForgotPassword()
            // Renders the message with an icon only while errorText is non-null.
            errorText?.let {
                Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Error, "error", tint = Color.Red)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = it, color = Color.Red, textAlign = TextAlign.Center)
                }
            }
            // Enabled state comes from the derived flag alone, so the button can be pressed while
            // the retype field still differs.
            Button(onClick = {
                updatePassword(viewModel, newPassword, retypeNewPassword, oldPassword)
            }, enabled = enabled.value) {
                Text(text = "Change Password")
            }
        }
    }
}

/**
 * Compares the retype entry with exact, case-sensitive string equality. For example, new "Abc1!"
 * with retype "abc1!" opens an ERROR dialog whose Ok button dismisses it, and nothing is sent.
 * Matching values pass only the old and new passwords to validatePassword; the retype value never
 * reaches the view model.
 */
private fun updatePassword(viewModel: UpdatePasswordViewModel,
                           newPassword: MutableState<String>,
                           retypeNewPassword: MutableState<String>,
                           oldPassword: MutableState<String>) {
    if (newPassword.value != retypeNewPassword.value) {
        viewModel.dialogState.setDialog(
            "ERROR",
            "New passwords do not match.",
            null,
            DialogButton("Ok") { viewModel.dialogState.dismiss() })
    } else {
        viewModel.validatePassword(oldPassword.value, newPassword.value)
    }
}
