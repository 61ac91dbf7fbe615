/*
 * Renders the email registration flow in Compose. The root waits for the system config, then
 * either saves an SSO account or shows the form. The form keeps the typed passwords and passcodes
 * in remembered local state and derives the submit flag from the config's complexity rules for the
 * current mode. The Done key and the button both go through register, which checks that the
 * retyped values match before handing the values to emailRegistration on the view model. Which
 * fields appear depends on the registration mode and on the view model's updatePassword flag.
 */
package com.tallera.secure68.screens.emailRegistration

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
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.CenterTitleTopBar
import com.tallera.common.composables.DefaultMsmTheme
import com.tallera.common.composables.ForgotPassword
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.enums.AuthModes
import com.tallera.common.enums.EmailMode
import com.tallera.common.models.DialogButton
import com.tallera.secure68.R
import com.tallera.secure68.composables.ComplexityRulesField

import kotlinx.coroutines.android.awaitFrame

@Composable
fun EmailRegistrationRoot(viewModel: EmailRegistrationViewModel) {
    // Nothing is composed until the config is initialized, so every read of systemConfig below
    // sees loaded data.
    if(viewModel.systemConfigInitialized.value) {
        // SSO mode skips the form, except in reset mode. The LaunchedEffect keyed on Unit runs
        // saveSsoAccount once for as long as this branch stays in composition, not on every
        // recomposition.
        if(viewModel.systemConfig.data.value.authenticationMode == AuthModes.SSO &&
            viewModel.registrationInfo.mode != EmailMode.PASSWORD_PASSCODE_RESET){
            LaunchedEffect(Unit) {
                viewModel.saveSsoAccount()
            }
        }
        else {
            DefaultMsmTheme {
                EmailRegistrationScreen(viewModel = viewModel)
            }
        }
    }
}

@Composable
fun EmailRegistrationScreen(viewModel: EmailRegistrationViewModel) {
    // Holds the current password. Only the subsequent-device field edits it, and register passes
    // it through unchanged. In other modes it stays empty.
    val password = remember {mutableStateOf("")}

    val newPassword = remember {mutableStateOf("")}
    val retypeNewPassword = remember {mutableStateOf("")}

    val newPasscode = remember {mutableStateOf("")}
    val retypePasscode = remember {mutableStateOf("")}

    // In subsequent-device mode this flag switches between entering the existing password and
    // choosing a new one. It is read on the view model, so that code can change it.
    val updatePassword = viewModel.updatePassword

    LaunchedEffect(Unit) {
        awaitFrame() // wait for the first frame
    }

    // The derived state is recomputed only when the states it reads change, which keeps the button
    // and IME actions in sync with typing. It checks complexity only. Matching retyped values is
    // left to register. For example, in initial registration a valid password with a passcode that
    // fails its rules gives false.
    val submitEnabled = remember {
        derivedStateOf {
            when(viewModel.registrationInfo.mode) {
                EmailMode.PASSWORD_PASSCODE_RESET -> viewModel.systemConfig.data.value.passcodeComplexity.passesRules(newPasscode.value)
                        && viewModel.systemConfig.data.value.passwordComplexity.passesRules(newPassword.value)
                // Both modes require both values to pass their rules. With &&, the second check is
                // skipped once the first fails.
                EmailMode.INITIAL_REGISTRATION -> viewModel.systemConfig.data.value.passwordComplexity.passesRules(newPassword.value)
                        && viewModel.systemConfig.data.value.passcodeComplexity.passesRules(newPasscode.value)
                // Without updatePassword, submit is always enabled, even with an empty current
                // password.
                EmailMode.SUBSEQUENT_DEVICE_REGISTRATION -> if(updatePassword.value)
                    viewModel.systemConfig.data.value.passwordComplexity.passesRules(newPassword.value)
                else true
                else -> true
            }
        }
    }

    // Shows whatever dialog register last set, such as a mismatch error, over the screen.
    viewModel.dialogState.DialogDisplay()

    Scaffold(topBar = {
        CenterTitleTopBar(title = when(viewModel.registrationInfo.mode){
            EmailMode.INITIAL_REGISTRATION -> "Initial Device"
            EmailMode.SUBSEQUENT_DEVICE_REGISTRATION -> "Secondary Device"
            EmailMode.PASSWORD_PASSCODE_RESET -> "Password/Passcode Reset"
        })
    }) { innerPadding ->

        Column(Modifier
            .padding(innerPadding)
            .verticalScroll(rememberScrollState())
            .fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(modifier = Modifier.height(48.dp))

            // Shows the username for reference only. The field is disabled and onValueChange
            // discards any input.
            OutlinedTextField(value = viewModel.registrationInfo.username,
                onValueChange = {},
                modifier = Modifier,
                enabled = false,
                label = { Text(text = "Username") },
                singleLine = true
            )

            // The current-password field appears only for subsequent devices and is disabled while
            // a new password is being set. The IME shows Done only when submit is enabled, and
            // shows Next when the new-password fields below are in use.
            if(viewModel.registrationInfo.mode  == EmailMode.SUBSEQUENT_DEVICE_REGISTRATION) {
                MsmPasswordTextField(modifier = Modifier,
                    enabled = !updatePassword.value,
                    value = password.value,
                    onValueChange = {password.value = it},
                    labelString = "Password", keyboardActions = KeyboardActions(
                        onDone = {
                            register(viewModel, newPassword, retypeNewPassword, newPasscode, retypePasscode, password)
                        }
                    ), keyboardOptions = KeyboardOptions(
                        imeAction = if(!updatePassword.value) {
                            if(submitEnabled.value) ImeAction.Done else ImeAction.None
                        } else ImeAction.Next
                    )
                )
            }

            // The new-password pair appears in initial and reset modes. In subsequent-device mode
            // it appears only when updatePassword is set. When hidden, both values stay empty and
            // so count as matching in register.
            if (updatePassword.value || viewModel.registrationInfo.mode != EmailMode.SUBSEQUENT_DEVICE_REGISTRATION) {
                // The field gets the config's password complexity rules along with the value to
                // check.
                ComplexityRulesField(
                    complexityRules = viewModel.systemConfig.data.value.passwordComplexity,
                    value = newPassword.value,
                    onValueChange = { newPassword.value = it },
                    labelString = stringResource(R.string.new_password),
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Next
                    )
                )
                MsmPasswordTextField(
                    modifier = Modifier,
                    value = retypeNewPassword.value,
                    onValueChange = { retypeNewPassword.value = it },
                    labelString = stringResource(R.string.retype_new_password),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            register(
                                viewModel,
                                newPassword,
                                retypeNewPassword,
                                newPasscode,
                                retypePasscode,
                                password
                            )
                        }
                    ), keyboardOptions = KeyboardOptions(
                        imeAction = if (viewModel.registrationInfo.mode != EmailMode.SUBSEQUENT_DEVICE_REGISTRATION) {
                            ImeAction.Next
                        } else if (viewModel.registrationInfo.mode == EmailMode.SUBSEQUENT_DEVICE_REGISTRATION && submitEnabled.value) {
                            ImeAction.Done
                        } else ImeAction.None
                    )
                )

                ForgotPassword()
            }

            // Passcode entry is only for initial registration and reset. Subsequent devices keep
            // the passcode and leave both values empty.
            if(viewModel.registrationInfo.mode != EmailMode.SUBSEQUENT_DEVICE_REGISTRATION) {
                ComplexityRulesField(
                    complexityRules = viewModel.systemConfig.data.value.passcodeComplexity,
                    value = newPasscode.value,
                    onValueChange = { newPasscode.value = it },
                    labelString = "Passcode " + if (viewModel.systemConfig.data.value.passcodeComplexity.hasRules())
                        "(required)" else "(optional)",
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Next
                    )
                )

                // This is the last field in initial and reset modes, so its Done action submits,
                // and only once submit is enabled.
                MsmPasswordTextField(
                    modifier = Modifier,
                    value = retypePasscode.value,
                    onValueChange = { retypePasscode.value = it },
                    labelString = stringResource(R.string.retype_new_passcode),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            register(
                                viewModel,
                                newPassword,
                                retypeNewPassword,
                                newPasscode,
                                retypePasscode,
                                password
                            )
                        }
                    ), keyboardOptions = KeyboardOptions(
                        imeAction = if (submitEnabled.value) ImeAction.Done else ImeAction.None
                    )
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // The button shares register with the keyboard Done actions. It is enabled by the same
            // complexity-only flag.
            Button(onClick = {
                register(viewModel, newPassword, retypeNewPassword, newPasscode, retypePasscode, password)
            }, enabled = submitEnabled.value) {
                // The button label depends on the mode. Both registration modes read the same.
                Text(text = when(viewModel.registrationInfo.mode){
                    EmailMode.INITIAL_REGISTRATION, EmailMode.SUBSEQUENT_DEVICE_REGISTRATION -> "Register"
                    EmailMode.PASSWORD_PASSCODE_RESET -> "Change password/passcode"
                })
            }
        }
    }
}

/**
 * Takes the MutableState holders rather than their values, so it reads the latest text at the
 * moment it is called.
 */
private fun register(model: EmailRegistrationViewModel,
             newPassword: MutableState<String>, retypeNewPassword: MutableState<String>,
             newPasscode: MutableState<String>, retypePasscode: MutableState<String>,
             password: MutableState<String>){
    // Checks run in order, and the first mismatch shows a single error dialog, whose Ok dismisses
    // it, then stops. For example, "a1" against "a2" reports the password even if the passcodes
    // also differ. Only when both pairs match are the current password, new password and new
    // passcode sent, and hidden fields are sent as empty strings.
    when {
        newPassword.value != retypeNewPassword.value -> {
            model.dialogState.setDialog(
                title = "ERROR", text = "New passwords do not match.",
                leftButton = null, DialogButton(
                    text = "Ok",
                    onClick = { model.dialogState.dismiss() })
            )
        }

        newPasscode.value != retypePasscode.value -> {
            model.dialogState.setDialog(
                title = "ERROR", text = "New passcodes do not match.",
                leftButton = null, DialogButton(
                    text = "Ok",
                    onClick = { model.dialogState.dismiss() })
            )
        }

        else -> model.emailRegistration(password.value, newPassword.value, newPasscode.value)
    }
}
