/*
 * Shows a Compose dialog for changing the password, keeping the old, new and retyped passwords as
 * remembered state. The confirm action is enabled only when the new password passes the complexity
 * rules from the login result and differs from the old one. On confirm it either shows a mismatch
 * error through its own dialog state or passes both passwords and navigateBack to the caller's
 * updatePassword. Focus moves to the old-password field after the first frame, and a red notice
 * shows while the new password repeats the old one.
 */
package com.tallera.secure70.screens.settings.dialogs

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
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.android.awaitFrame

import com.tallera.common.R
import com.tallera.common.composables.ForgotPassword
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure70.composables.ComplexityRulesField
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.screens.settings.SettingsDialogBase

@Composable
fun PasswordDialog(loginResult: State<LoginResult>, navigateBack : () -> Unit, updatePassword : (String, String, () -> Unit) -> Unit) {
    var oldPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var retypeNewPassword by remember { mutableStateOf("") }
    val requester = remember { FocusRequester() }
    val dialogState = remember { MsmDialogState() }
    // Renders whatever dialog is currently set on dialogState, so the mismatch error raised in
    // doUpdate appears on the next recomposition.
    dialogState.DialogDisplay()
    // derivedStateOf re-evaluates whenever loginResult, newPassword or oldPassword change, because
    // it reads them as Compose state. The retyped password is not part of it, so a mismatch is
    // caught only on submit. For example, old "abc1!" and new "abc1!" give false even if the rules
    // pass.
    val enabled = remember {
        derivedStateOf {
            loginResult.value.configuration.passwordComplexity.passesRules(newPassword) && oldPassword != newPassword
        }
    }
    // Keyed on Unit, so this runs once per composition entry. Waiting one frame lets the
    // focusRequester modifier attach before focus is requested.
    LaunchedEffect(Unit) {
        awaitFrame()
        requester.safeRequestFocus()
    }

    // Shared by the dialog's confirm action and the keyboard Done action, so the match check runs
    // on both paths. navigateBack is passed through, and updatePassword decides when to call it.
    fun doUpdate() {
        if (newPassword != retypeNewPassword) {
            dialogState.setDialog("ERROR", "New passwords do not match.", null, DialogButton("Ok") { dialogState.dismiss() })
        } else {
            updatePassword(oldPassword, newPassword, navigateBack)
        }
    }

    SettingsDialogBase("Edit ${stringResource(R.string.password_uppercase)}", ::doUpdate, enabled.value) {
        MsmPasswordTextField(
            Modifier.fillMaxWidth().focusRequester(requester),
            value = oldPassword,
            onValueChange = { oldPassword = it },
            labelString = "Old Password",
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
        )
        ComplexityRulesField(
            modifier = Modifier.fillMaxWidth(),
            complexityRules = loginResult.value.configuration.passwordComplexity,
            value = newPassword,
            labelString = stringResource(R.string.new_password),
            onValueChange = { newPassword = it },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
        )
        MsmPasswordTextField(
            Modifier.fillMaxWidth(), value = retypeNewPassword, onValueChange = { retypeNewPassword = it },
            labelString = stringResource(R.string.retype_new_password),
            keyboardOptions = KeyboardOptions(imeAction = if (enabled.value) ImeAction.Done else ImeAction.None),
            keyboardActions = KeyboardActions(
                onDone = {
                    doUpdate()
                }
            )
        )
        ForgotPassword()
        // The isNotEmpty check keeps the reuse warning hidden while both fields are still empty,
        // since "" equals "".
        if (newPassword.isNotEmpty() && oldPassword == newPassword) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.Error,
                    contentDescription = "error",
                    tint = Color.Red
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "You cannot reuse an old password. Please enter a new password.",
                    color = Color.Red,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
