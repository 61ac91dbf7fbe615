/*
 * Composable dialog for changing the password. It keeps the old, new and retyped entries in
 * remembered state and derives whether saving is allowed from the server-supplied complexity rules
 * and a no-reuse check. On save, doUpdate either shows a mismatch error through dialogState or
 * passes both passwords and navigateBack to updatePassword. Focus moves to the old-password field
 * one frame after the dialog first appears.
 */
package com.tallera.secure68.screens.settings.dialogs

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
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.android.awaitFrame

import com.tallera.common.composables.ForgotPassword
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure68.R
import com.tallera.secure68.composables.ComplexityRulesField
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.screens.settings.SettingsDialogBase

@Composable
fun PasswordDialog(
    loginResult: State<LoginResult>,
    navigateBack: () -> Unit,
    updatePassword: (String, String, () -> Unit) -> Unit,
) {
    // Each entry is remembered so typed text survives recomposition; all three start empty.
    var oldPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var retypeNewPassword by remember { mutableStateOf("") }
    val requester = remember { FocusRequester() }
    // Remembered so that a dialog set inside doUpdate persists across recompositions instead of
    // being recreated.
    val dialogState = remember { MsmDialogState() }
    dialogState.DialogDisplay()

    // Shared by the save button and the retype field's Done action. For example, "abc1" against
    // "abc2" shows the error dialog and sends nothing. Matching entries call updatePassword with
    // navigateBack as its completion callback.
    fun doUpdate() {
        if (newPassword != retypeNewPassword) {
            dialogState.setDialog(
                "ERROR",
                "New passwords do not match.",
                null,
                DialogButton("Ok") {
                    // Dismissing only closes the error, leaving all three fields as typed so the
                    // user can correct the retyped entry.
                    dialogState.dismiss()
                }
            )
        } else {
            updatePassword(oldPassword, newPassword, navigateBack)
        }
    }

    // derivedStateOf recomputes when loginResult or either password changes, and readers recompose
    // only when the boolean flips. An old and new value of "Pass1!" yields false even if the rules
    // pass. The retyped field is not part of this check; a mismatch is caught only in doUpdate.
    val enabled by remember {
        derivedStateOf {
            loginResult.value.data.configuration.passwordComplexity.passesRules(newPassword) && (oldPassword != newPassword)
        }
    }

    // Keyed on Unit, so it runs once when the dialog enters composition rather than on every
    // recomposition.
    LaunchedEffect(key1 = Unit) {
        // Wait one frame so the field is attached before requesting focus
        awaitFrame()
        requester.safeRequestFocus()
    }

    SettingsDialogBase(
        title = "Edit ${stringResource(id = R.string.password_uppercase)}",
        saveButtonAction = {
            doUpdate()
        },
        saveEnabled = enabled
    ) {
        MsmPasswordTextField(
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(requester),
            labelString = "Old Password",
            value = oldPassword,
            onValueChange = { oldPassword = it },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
        )
        ComplexityRulesField(
            modifier = Modifier.fillMaxWidth(),
            value = newPassword,
            onValueChange = { newPassword = it },
            complexityRules = loginResult.value.data.configuration.passwordComplexity,
            labelString = stringResource(id = R.string.new_password),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        )
        MsmPasswordTextField(
            modifier = Modifier.fillMaxWidth(),
            labelString = stringResource(id = R.string.retype_new_password),
            value = retypeNewPassword,
            onValueChange = { retypeNewPassword = it },
            keyboardOptions = KeyboardOptions(imeAction = if (enabled) ImeAction.Done else ImeAction.None),
            keyboardActions = KeyboardActions(onDone = { doUpdate() })
        )
        ForgotPassword()

        // The isNotEmpty guard keeps the warning hidden while both fields are still empty. This is
        // the same equality that makes enabled false, so the message explains why save is
        // disabled.
        if (newPassword.isNotEmpty() && oldPassword == newPassword) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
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
