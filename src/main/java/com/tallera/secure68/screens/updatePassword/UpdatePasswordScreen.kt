/*
 * Collects an old password, a new password and a retyped copy, and submits them to the view model.
 * Each value lives in a remembered MutableState owned by the composable. A derived flag gates the
 * submit button and the keyboard Done action, and an inline error appears when the new password
 * equals the old one. On submit, updatePassword checks that the two new entries match. If they do
 * not, it shows an error dialog; otherwise it passes old and new to validatePassword.
 */
package com.tallera.secure68.screens.updatePassword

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.lifecycle.viewmodel.compose.viewModel

import com.tallera.common.composables.ForgotPassword
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.models.DialogButton
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure68.R
import com.tallera.secure68.composables.ComplexityRulesField
import com.tallera.secure68.networking.responseClasses.ComplexityRules
import com.tallera.secure68.utils.ChangePassword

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
    // The factory is rebuilt on every recomposition, but viewModel() only uses it when no instance
    // exists yet in the current ViewModelStoreOwner; later calls return the same model.
    val factory = UpdatePasswordViewModelFactory(changePassword, passwordComplexity)
    val model: UpdatePasswordViewModel =
        viewModel(factory = factory)
    // Draws the model's current dialog, if any, on each composition, so the mismatch dialog set in
    // updatePassword shows up here.
    model.dialogState.DialogDisplay()

    val (errorText, setErrorText) = remember { mutableStateOf<String?>(null) }
    // derivedStateOf recomputes only when oldPassword or newPassword change. For example, old
    // "Abc123!" and new "Abc123!" give false even when the complexity rules pass. The retyped
    // field is not part of this check.
    val enabled = remember {
        derivedStateOf {
            // This requires that the new password matches the complexity requirements and the old password is not the same as the new password
            val isValid =
                oldPassword.value != newPassword.value && passwordComplexity.passesRules(newPassword.value)

            if (isValid) {
                // Clear any error message if the password meets the requirements
                setErrorText(null)
            }

            isValid
        }
    }
    // This runs on every composition, so the reuse message disappears as soon as the two fields
    // differ. Two empty fields take the else branch, so nothing is shown before the user types a
    // new password.
    if (newPassword.value.isNotEmpty() && oldPassword.value == newPassword.value) {
        setErrorText("You cannot reuse an old password. Please enter a new password.")
    } else {
        setErrorText(null)
    }


    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, so the effect starts once when the screen enters composition and is not
    // restarted by recompositions.
    LaunchedEffect(Unit) {
        // Wait two frames before requesting focus on the old password field
        awaitFrame()
        awaitFrame()
        focusRequester.safeRequestFocus()
    }
    BackHandler(enabled = false) {
        //Do Nothing
    }
    Scaffold(topBar = {
        TopAppBar(
            title = ComposableSingletonsUpdatePasswordScreen.changePasswordTitle,
            navigationIcon = {
                IconButton(onClick = appToAccounts, content = ComposableSingletonsUpdatePasswordScreen.accountsIcon)
            })
    }) { paddingVales ->
        Column(
            modifier = Modifier
                .padding(paddingVales)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(48.dp))

            MsmPasswordTextField(
                modifier = Modifier.focusRequester(focusRequester),
                value = oldPassword.value,
                onValueChange = { oldPassword.value = it },
                labelString = "Old Password",
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
            )

            // The rules come from the model's passwordComplexityRules, not directly from the
            // passwordComplexity parameter, even though the parameter feeds both the factory and
            // the enabled check.
            ComplexityRulesField(
                complexityRules = model.passwordComplexityRules,
                value = newPassword.value,
                onValueChange = { newPassword.value = it },
                labelString = stringResource(id = R.string.new_password),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            )

            // The Done key submits through the same path as the button. Its IME action switches to
            // None while enabled is false, so the keyboard does not offer Done for a new password
            // that is invalid or reused.
            MsmPasswordTextField(
                value = retypeNewPassword.value,
                onValueChange = { retypeNewPassword.value = it },
                labelString = stringResource(id = R.string.retype_new_password),
                keyboardActions = KeyboardActions(onDone = {
                    updatePassword(model, newPassword, retypeNewPassword, oldPassword)
                }),
                keyboardOptions = KeyboardOptions(
                    imeAction = if (enabled.value) ImeAction.Done else ImeAction.None
                )
            )
            ForgotPassword()
            // Error display
            if (errorText != null) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Default.Error,
                        contentDescription = "error",
                        tint = Color.Red,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = errorText,
                        color = Color.Red,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // Enabled by the same derived flag as the Done action, so both ways of submitting need
            // identical conditions.
            Button(
                enabled = enabled.value,
                onClick = { updatePassword(model, newPassword, retypeNewPassword, oldPassword) },
                content = ComposableSingletonsUpdatePasswordScreen.changePasswordLabel,
            )
        }
    }
}

/**
 * This function is the only place the retyped password is compared. It reads the current state
 * values at the moment it is called, not values captured at composition time.
 */
private fun updatePassword(
    model: UpdatePasswordViewModel,
    newPassword: MutableState<String>,
    retypeNewPassword: MutableState<String>,
    oldPassword: MutableState<String>
) {
    // For example, new "Abc1!" against retyped "Abc1" fails here. The user then gets a dialog
    // whose Ok button only dismisses it, and validatePassword is not called.
    if (newPassword.value != retypeNewPassword.value) {
        model.dialogState.setDialog(
            "ERROR",
            "New passwords do not match.",
            null,
            DialogButton("Ok") { model.dialogState.dismiss() }
        )
    } else {
        // The model receives only the old and new values. Whatever it does next is reported back
        // through its dialogState, which the screen renders above.
        model.validatePassword(oldPassword.value, newPassword.value)
    }
}
