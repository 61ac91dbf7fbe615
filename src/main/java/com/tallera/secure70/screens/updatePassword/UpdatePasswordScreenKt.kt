/*
 * Compose screen where the user changes their password. The screen keeps the old, new and retyped
 * passwords as local state and gets an UpdatePasswordViewModel built from the given ChangePassword
 * and ComplexityRules. It shows whatever dialog the model's dialogState holds. The submit button
 * and the keyboard Done action are enabled from a state derived from the old and new passwords and
 * the complexity rules. Both submit paths go through updatePassword, which checks that the retyped
 * password matches before handing off to model.validatePassword.
 */
package com.tallera.secure70.screens.updatePassword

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
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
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
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallera.common.R
import com.tallera.common.composables.ForgotPassword
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.models.DialogButton
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure70.composables.ComplexityRulesField
import com.tallera.secure70.networking.resultClasses.ComplexityRules
import com.tallera.secure70.utils.ChangePassword
import kotlinx.coroutines.android.awaitFrame

@Composable
fun UpdatePasswordScreen(
    changePassword: ChangePassword,
    passwordComplexity: ComplexityRules,
    appToAccounts: () -> Unit,
) {
    // These use remember rather than rememberSaveable, so typed passwords survive recomposition
    // but are cleared if the activity is recreated.
    var oldPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var retypeNewPassword by remember { mutableStateOf("") }

    // The factory is rebuilt on every recomposition, but viewModel only calls it when the store
    // has no UpdatePasswordViewModel yet, so later changes to these arguments do not reach an
    // existing model.
    val factory = UpdatePasswordViewModel.factory(changePassword, passwordComplexity)
    val model = viewModel<UpdatePasswordViewModel>(factory = factory)

    // This is called on every composition so that a dialog set through setDialog, such as the
    // mismatch error in updatePassword, appears on the next recomposition.
    model.dialogState.DialogDisplay()


    val (errorText, setErrorText) = remember { mutableStateOf<String?>(null) }

    // Only oldPassword, newPassword and passwordComplexity are read here, so the retyped field
    // never affects enablement; a mismatch is caught only at submit time. For example, old "abc"
    // and new "abc" give false even if "abc" passes the rules.
    val enabled by remember { derivedStateOf {
        val enabled = oldPassword != newPassword && passwordComplexity.passesRules(newPassword)
        if (enabled) setErrorText(null)
        enabled
    } }

    // This runs on every recomposition and overrides the derived state's reset. The isNotEmpty
    // check keeps the reuse message hidden at start, when both fields equal "".
    if (newPassword.isNotEmpty() && (oldPassword == newPassword)) {
        setErrorText("You cannot reuse an old password. Please enter a new password.")
    } else {
        setErrorText(null)
    }

    val requester = remember { FocusRequester() }
    // The Unit key makes this run once when the screen enters composition. The two awaitFrame
    // calls delay the focus request until frames have passed, so the old-password field carrying
    // the requester has been composed.
    LaunchedEffect(Unit) {
        awaitFrame()
        awaitFrame()
        requester.safeRequestFocus()
    }

    // The handler is registered but disabled, so back presses are not intercepted here.
    BackHandler(enabled = false) {}

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "Update Password") },
                actions = {
                    IconButton(onClick = appToAccounts) { Icon(Icons.Default.Close, "Cancel") }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(48.dp))

            MsmPasswordTextField(
                modifier = Modifier.focusRequester(requester),
                value = oldPassword,
                onValueChange = { oldPassword = it },
                labelString = "Old Password",
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
            )

            // The rules shown to the user come from the model, while enablement above checks the
            // passwordComplexity parameter directly.
            ComplexityRulesField(
                complexityRules = model.passwordComplexityRules,
                value = newPassword,
                onValueChange = { newPassword = it },
                labelString = stringResource(R.string.new_password),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            )

            // The Done action is offered only while enabled is true; otherwise the IME shows no
            // action. onDone runs the same submit path as the button.
            MsmPasswordTextField(
                value = retypeNewPassword,
                onValueChange = { retypeNewPassword = it },
                labelString = stringResource(R.string.retype_new_password),
                keyboardOptions = KeyboardOptions(imeAction = if (enabled) ImeAction.Done else ImeAction.None),
                keyboardActions = KeyboardActions(onDone = {
                    updatePassword(
                        model,
                        newPassword,
                        retypeNewPassword,
                        oldPassword
                    )
                })
            )

            ForgotPassword()

            // Render any error text if it exists
            errorText?.let {
                // The row appears only while errorText is non-null, which is currently just the
                // password-reuse case.
                Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Error, "error", tint = Color.Red)
                    Spacer(Modifier.width(8.dp))
                    Text(text = it, color = Color.Red, textAlign = TextAlign.Center)
                }
            }

            // Render the button
            Button(
                onClick = {
                    updatePassword(
                        model,
                        newPassword,
                        retypeNewPassword,
                        oldPassword
                    )},
                enabled = enabled,
            ) {
                Text(text = "Submit")
            }
        }

    }
}

/**
 * The match check runs before any server validation. For example, new "Abc1!" with retype "Abc1"
 * shows an ERROR dialog whose Ok button dismisses it, and validatePassword is not called.
 */
private fun updatePassword(
    model: UpdatePasswordViewModel,
    newPassword: String,
    retypeNewPassword: String,
    oldPassword: String
) {
    if (newPassword != retypeNewPassword) {
        model.dialogState.setDialog(
            "ERROR",
            "New passwords do not match.",
            null,
            DialogButton("Ok") { model.dialogState.dismiss() }
        )
    } else {
        model.validatePassword(oldPassword, newPassword)
    }
}
