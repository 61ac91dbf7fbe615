/*
 * Shows a dialog for changing the password: the old, new and retyped password live in remembered
 * state. Saving is enabled only while the new password passes the complexity rules from the login
 * configuration and differs from the old one. Both the Save button and the keyboard Done action go
 * through doUpdate. doUpdate shows an error through the shared MsmDialogState when the two new
 * entries differ, and otherwise passes the old and new password plus navigateBack to
 * updatePassword.
 */
package com.tallera.secure67.screens.settings.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.ForgotPassword
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure67.R
import com.tallera.secure67.composables.ComplexityRulesField
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.screens.settings.SettingsDialogBase

import kotlinx.coroutines.android.awaitFrame

@Composable
fun PasswordDialog(
    loginResult: State<LoginResult>,
    navigateBack: () -> Unit,
    updatePassword: (
        String,
        String,
        navigateBack: () -> Unit,
    ) -> Unit,
) {
    // The fields start empty and are handed to doUpdate as MutableState objects, so doUpdate reads
    // the values current at click time rather than ones captured during composition.
    val oldPass = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val retypeNewPassword = remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    val dialogState = remember {
        MsmDialogState()
    }

    // Called on every composition so that an error set later by doUpdate on this same remembered
    // dialogState is actually shown.
    dialogState.DialogDisplay()

    // The retyped password is not part of this check, so a mismatch is only caught when doUpdate
    // runs. For example, old "abc1" and new "abc1" give false even if the rules pass.
    val enabled = remember {
        derivedStateOf {
            // only active if our new password follows the configured rules (has enough characters and numbers and such)
            loginResult.value.data.configuration.passwordComplexity.passesRules(newPassword.value) &&
                    oldPass.value != newPassword.value
        }
    }

    // The Unit key runs this once when the dialog enters composition. Waiting one frame lets the
    // focusRequester attach to the old-password field before focus is requested.
    LaunchedEffect(Unit) {
        awaitFrame()
        focusRequester.safeRequestFocus()
    }

    // Save is gated by saveEnabled, while the retyped field offers the Done action only while
    // enabled is true and shows ImeAction.None otherwise.
    SettingsDialogBase(
        title = "".plus("Edit ").plus(stringResource(id = R.string.password_uppercase)),
        saveButtonAction = {
            doUpdate(
                dialogState,
                updatePassword,
                navigateBack,
                newPassword,
                retypeNewPassword,
                oldPass
            )
        },
        saveEnabled = enabled.value,
        content = {

            MsmPasswordTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                value = oldPass.value,
                onValueChange = { oldPass.value = it },
                labelString = "Old Password",
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
            )

            ComplexityRulesField(
                modifier = Modifier.fillMaxWidth(),
                complexityRules = loginResult.value.data.configuration.passwordComplexity,
                value = newPassword.value,
                onValueChange = { newPassword.value = it },
                labelString = stringResource(id = R.string.new_password),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
            )

            MsmPasswordTextField(
                modifier = Modifier.fillMaxWidth(),
                value = retypeNewPassword.value,
                onValueChange = {
                    retypeNewPassword.value = it
                },
                labelString = stringResource(id = R.string.retype_new_password),
                keyboardOptions = KeyboardOptions(imeAction = if (enabled.value) ImeAction.Done else ImeAction.None),
                keyboardActions = KeyboardActions(onDone = {
                    doUpdate(
                        dialogState,
                        updatePassword,
                        navigateBack,
                        newPassword,
                        retypeNewPassword,
                        oldPass
                    )
                })
            )

            ForgotPassword()

            if (newPassword.value.isNotEmpty() && oldPass.value == newPassword.value)
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This warning shows only when the new password is non-empty and equal to the
                    // old one, which mirrors the second condition of enabled. The emptiness test
                    // keeps a freshly opened dialog, where both fields are "", from being flagged.
                    Icon(imageVector = Icons.Default.Error, contentDescription = "error", tint = Color.Red)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "You cannot reuse an old password. Please enter a new password.",
                        color = Color.Red,
                        textAlign = TextAlign.Center

                    )
                }
        })
}

/**
 * Shared by the Save button and the Done key so that both apply the same match check before
 * calling updatePassword.
 */
private fun doUpdate(
    dialogState: MsmDialogState,
    updatePassword: (
        String,
        String,
        navigateBack: () -> Unit,
    ) -> Unit,
    navigateBack: () -> Unit,
    newPassword: MutableState<String>,
    retypeNewPassword: MutableState<String>,
    oldPass: MutableState<String>
) {
    // Comparison is exact and case-sensitive, so "Abc1" against "abc1" counts as a mismatch.
    if (newPassword.value != retypeNewPassword.value){
        dialogState.setDialog(
            "ERROR",
            "New passwords do not match.",
            null,
            DialogButton("Ok") {
                // Dismissing only clears the error dialog. All three fields keep what the user
                // typed, so they can correct the retyped entry.
                dialogState.dismiss()
            }
        )
    } else {
        // navigateBack is passed through rather than called here, so whether and when the dialog
        // closes is left to updatePassword.
        updatePassword(
            oldPass.value,
            newPassword.value,
            navigateBack,
        )
    }
}
