/*
 * Builds the Compose screen for email registration in three modes: initial device, secondary
 * device, and password/passcode reset. EmailRegistrationRoot shows the loading queue and waits for
 * the system config. It then either saves an SSO account or draws the form. The form keeps its
 * text inputs in local remembered state and derives whether submit is allowed from the config's
 * complexity rules. The button and every keyboard Done action go through register, which reports
 * mismatched retyped values through the view model's dialog state and only otherwise calls
 * emailRegistration.
 */
package com.tallera.secure70.screens.emailRegistration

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.tallera.common.R
import com.tallera.common.composables.CenterTitleTopBar
import com.tallera.common.composables.DefaultMsmTheme
import com.tallera.common.composables.ForgotPassword
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.enums.AuthModes
import com.tallera.common.enums.EmailMode
import com.tallera.common.models.DialogButton
import com.tallera.secure70.composables.ComplexityRulesField

import kotlinx.coroutines.android.awaitFrame

@Composable
fun EmailRegistrationRoot(viewModel: EmailRegistrationViewModel) {
    // Composed before the config check, so the loading UI can show while nothing else is drawn
    // yet.
    viewModel.loadingQueue.Loading()

    // Nothing else is composed until the config flag is true; reading .value here makes this
    // composable recompose when the flag changes.
    if (viewModel.systemConfigInitialized.value) {
        // In SSO mode the form is skipped, except for a reset, which still shows the
        // password/passcode form.
        if (viewModel.systemConfig.value.authenticationMode == AuthModes.SSO
            && viewModel.registrationInfo.mode != EmailMode.PASSWORD_PASSCODE_RESET
        ) {
            // LaunchedEffect(Unit) runs saveSsoAccount once when this branch enters composition,
            // not on every recomposition.
            LaunchedEffect(Unit) {
                viewModel.saveSsoAccount()
            }
        } else {
            DefaultMsmTheme {
                EmailRegistrationScreen(viewModel)
            }
        }
    }
}

@Composable
fun EmailRegistrationScreen(viewModel: EmailRegistrationViewModel) {
    // These values live only in this composable and survive recomposition; the view model sees
    // them only when register passes them along.
    var password: String by remember { mutableStateOf("") }
    var newPassword: String by remember { mutableStateOf("") }
    var retypeNewPassword: String by remember { mutableStateOf("") }
    var newPasscode: String by remember { mutableStateOf("") }
    var retypePasscode: String by remember { mutableStateOf("") }
    // Owned by the view model; reading its value during composition or inside derivedStateOf
    // subscribes to changes made there.
    val updatePassword: MutableState<Boolean> = viewModel.updatePassword
    // wait for the first frame to be rendered
    LaunchedEffect(Unit) {
        awaitFrame()
    }

    // derivedStateOf recomputes when the state it reads changes, such as the typed password and
    // passcode, so the button and IME actions follow each keystroke. Retyped values are not
    // checked here; register checks them on submit.
    val submitEnabled = remember {
        derivedStateOf {
            when (viewModel.registrationInfo.mode) {
                // Both values must pass their rules. For example, a valid new password with a
                // passcode that fails its rules keeps submit disabled.
                EmailMode.PASSWORD_PASSCODE_RESET ->
                    viewModel.systemConfig.value.passcodeComplexity.passesRules(newPasscode)
                            && viewModel.systemConfig.value.passwordComplexity.passesRules(newPassword)

                EmailMode.INITIAL_REGISTRATION ->
                    viewModel.systemConfig.value.passwordComplexity.passesRules(newPassword)
                            && viewModel.systemConfig.value.passcodeComplexity.passesRules(newPasscode)

                // In secondary-device mode the existing password field is not checked here, so
                // submit is enabled even when it is empty, unless updatePassword requires a valid
                // new password.
                EmailMode.SUBSEQUENT_DEVICE_REGISTRATION -> {
                    if (updatePassword.value)
                        viewModel.systemConfig.value.passwordComplexity.passesRules(newPassword)
                    else true
                }

                else -> true
            }
        }
    }

    // Shows whatever dialog register has set, such as the mismatch errors.
    viewModel.dialogState.DialogDisplay()
    Scaffold(
        topBar = {
            CenterTitleTopBar(
                when (viewModel.registrationInfo.mode) {
                    EmailMode.INITIAL_REGISTRATION -> "Initial Device"
                    EmailMode.SUBSEQUENT_DEVICE_REGISTRATION -> "Secondary Device"
                    EmailMode.PASSWORD_PASSCODE_RESET -> "Password/Passcode Reset"
                }
            )
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(48.dp))
                // Shows the username read-only; with the field disabled and onValueChange ignoring
                // input, it cannot be changed here.
                OutlinedTextField(
                    value = viewModel.registrationInfo.username,
                    onValueChange = { /* email cannot be edited */ },
                    enabled = false,
                    label = { Text("Email") },
                    singleLine = true,
                )
                // The existing-password field appears only for secondary-device registration; its
                // error styling follows updatePassword.
                if (viewModel.registrationInfo.mode == EmailMode.SUBSEQUENT_DEVICE_REGISTRATION)
                    MsmPasswordTextField(
                        value = password,
                        labelString = "Password",
                        onValueChange = { password = it },
                        keyboardActions = KeyboardActions(
                            onDone = {
                                // simulate the button press
                                register(
                                    viewModel,
                                    newPassword,
                                    retypeNewPassword,
                                    newPasscode,
                                    retypePasscode,
                                    password
                                )
                            }
                        ),
                        isError = updatePassword.value,
                        keyboardOptions = KeyboardOptions(
                            imeAction =
                                if (!updatePassword.value) {
                                    // When no new password is required this is the last field, so
                                    // Done is offered only while submit is allowed; ImeAction.None
                                    // gives the keyboard no submit action.
                                    if (submitEnabled.value) {
                                        ImeAction.Done
                                    } else {
                                        ImeAction.None
                                    }
                                } else {
                                    // When a new password is required, Next moves on to the
                                    // new-password fields below.
                                    ImeAction.Next
                                }
                        ),
                    )
                // Initial and reset modes always ask for a new password; secondary-device mode
                // asks only when updatePassword is set.
                if (updatePassword.value || viewModel.registrationInfo.mode != EmailMode.SUBSEQUENT_DEVICE_REGISTRATION) {
                    val passwordRules = viewModel.systemConfig.value.passwordComplexity
                    // Shows the new-password input together with the password complexity rules
                    // from the config.
                    ComplexityRulesField(
                        value = newPassword,
                        onValueChange = {
                            newPassword = it
                        },
                        complexityRules = passwordRules,
                        labelString = stringResource(R.string.new_password),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    )
                    MsmPasswordTextField(
                        value = retypeNewPassword,
                        labelString = stringResource(R.string.retype_new_password),
                        onValueChange = { retypeNewPassword = it },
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
                        ),
                        keyboardOptions = KeyboardOptions(
                            imeAction =
                                if (viewModel.registrationInfo.mode != EmailMode.SUBSEQUENT_DEVICE_REGISTRATION) {
                                    // In initial and reset modes the passcode fields still follow,
                                    // so the keyboard moves on instead of submitting.
                                    ImeAction.Next
                                } else if (viewModel.registrationInfo.mode == EmailMode.SUBSEQUENT_DEVICE_REGISTRATION
                                    && submitEnabled.value
                                ) {
                                    // In secondary-device mode this is the last field, so Done
                                    // submits only while submit is allowed.
                                    ImeAction.Done
                                } else {
                                    ImeAction.None
                                }
                        ),
                    )
                    // Shown only together with the new-password fields.
                    ForgotPassword()
                }
                // Passcode fields are absent in secondary-device mode, so newPasscode and
                // retypePasscode stay empty, match, and pass the check in register.
                if (viewModel.registrationInfo.mode != EmailMode.SUBSEQUENT_DEVICE_REGISTRATION) {
                    val passcodeRules = viewModel.systemConfig.value.passcodeComplexity
                    // The label reads required or optional depending on whether the passcode rules
                    // contain any rules.
                    ComplexityRulesField(
                        value = newPasscode,
                        onValueChange = {
                            newPasscode = it
                        },
                        complexityRules = passcodeRules,
                        labelString = "Passcode ${
                            if (viewModel.systemConfig.value.passcodeComplexity.hasRules()) "(required)"
                            else "(optional)"
                        }",
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    )
                    // Last field in initial and reset modes; like the others, its Done action goes
                    // through register.
                    MsmPasswordTextField(
                        value = retypePasscode,
                        labelString = stringResource(R.string.retype_new_passcode),
                        onValueChange = { retypePasscode = it },
                        keyboardOptions = KeyboardOptions(
                            imeAction =
                                if (submitEnabled.value) {
                                    ImeAction.Done
                                } else {
                                    ImeAction.None
                                }
                        ),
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
                        )
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Uses the same derived flag as the IME actions, so the button and keyboard allow
                // submit under the same conditions.
                Button(
                    enabled = submitEnabled.value,
                    onClick = {
                        register(
                            viewModel,
                            newPassword,
                            retypeNewPassword,
                            newPasscode,
                            retypePasscode,
                            password
                        )
                    }
                ) {
                    // Initial and secondary-device registration share the Register label; the
                    // reset mode gets its own text.
                    Text(
                        when (viewModel.registrationInfo.mode) {
                            EmailMode.INITIAL_REGISTRATION,
                            EmailMode.SUBSEQUENT_DEVICE_REGISTRATION -> "Register"

                            EmailMode.PASSWORD_PASSCODE_RESET -> "Change password/passcode"
                        }
                    )
                }
            }
        }
    )
}

/**
 * Validates the inputs in order and shows at most one error per attempt. The password match is
 * checked first, so if both pairs differ only "New passwords do not match." appears. Passes the
 * current values straight to the view model; it does no complexity check of its own.
 */
private fun register(
    model: EmailRegistrationViewModel,
    newPassword: String,
    retypeNewPassword: String,
    newPasscode: String,
    retypePasscode: String,
    password: String
) {
    // Fields that were never shown stay empty strings and compare equal. In secondary-device mode
    // without updatePassword, "" == "" passes.
    if (newPassword != retypeNewPassword) {
        model.dialogState.setDialog(
            "ERROR",
            "New passwords do not match.",
            null,
            DialogButton("Ok") { model.dialogState.dismiss() }
        )
    } else {
        if (newPasscode != retypePasscode) {
            model.dialogState.setDialog(
                "ERROR",
                "New passcodes do not match.",
                null,
                DialogButton("Ok") { model.dialogState.dismiss() }
            )
        } else {
            // password is the existing-password field and stays empty in initial and reset modes,
            // where that field is never shown.
            model.emailRegistration(password, newPassword, newPasscode)
        }
    }
}
