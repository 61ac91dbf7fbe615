/*
 * Renders a Compose form that registers a device or resets credentials for an email account, and
 * shows different fields depending on the registration mode. The root composable shows nothing
 * until the view model reports that its system config is initialized, and then wraps the screen in
 * the theme. The screen keeps the four text entries in local state and derives whether submitting
 * is allowed from the config's complexity rules. Every submit, whether from the button or a
 * keyboard Done action, goes through register. It checks that the retyped values match before
 * passing the password and passcode to the view model. Mismatch errors appear through the view
 * model's dialog state, which the screen draws on every composition.
 */
package com.tallera.secure67.screens.emailRegistration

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
import com.tallera.common.enums.EmailMode
import com.tallera.common.models.DialogButton
import com.tallera.secure67.composables.ComplexityRulesField
import kotlinx.coroutines.android.awaitFrame

@Composable
fun EmailRegistrationRoot(viewModel: EmailRegistrationViewModel) {
    // The screen reads passcode and password complexity from systemConfig during composition, so
    // this gate keeps the screen out of composition until that flag is true.
    if (viewModel.systemConfigInitialized.value) {
        DefaultMsmTheme {
            EmailRegistrationScreen(viewModel = viewModel)
        }
    }
}

@Composable
fun EmailRegistrationScreen(viewModel: EmailRegistrationViewModel) {
    // These four states are remembered, so they keep their text across recompositions. register
    // receives them as MutableState holders, so it reads the values current at submit time rather
    // than values captured when the lambda was built.
    val password = remember {
        mutableStateOf("")
    }

    val retypeNewPassword = remember {
        mutableStateOf("")
    }

    val newPasscode = remember {
        mutableStateOf("")
    }

    val retypePasscode = remember {
        mutableStateOf("")
    }

    // Waits for the first frame before continuing
    LaunchedEffect(Unit) {
        awaitFrame()
    }
    // derivedStateOf recomputes only when a state it reads changes. The remember has no keys, so
    // the block keeps the viewModel it first received. In subsequent-device mode this is always
    // true, even with an empty password. In other modes both passesRules checks must succeed. The
    // retyped fields are not considered here; register catches mismatches.
    val registerClickable by remember {
        derivedStateOf {
            viewModel.registrationInfo.mode == EmailMode.SUBSEQUENT_DEVICE_REGISTRATION || (
                    viewModel.systemConfig.data.value.passcodeComplexity.passesRules(newPasscode.value) &&
                            viewModel.systemConfig.data.value.passwordComplexity.passesRules(password.value)
                    )
        }
    }
    // The dialog is drawn before the Scaffold on each composition, so a setDialog call made inside
    // register shows up on the next recomposition.
    viewModel.dialogState.DialogDisplay()
    Scaffold(
        topBar = {
            val title = when (viewModel.registrationInfo.mode) {
                EmailMode.INITIAL_REGISTRATION -> "Initial Device"
                EmailMode.SUBSEQUENT_DEVICE_REGISTRATION -> "Secondary Device"
                EmailMode.PASSWORD_PASSCODE_RESET -> "Password/Passcode Reset"
            }
            CenterTitleTopBar(title = title)
        },
        content = { padding ->
            Column(
                modifier = Modifier
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(48.dp))
                // The email field is disabled and ignores edits, so the username from
                // registrationInfo is shown read-only.
                OutlinedTextField(
                    value = viewModel.registrationInfo.username,
                    onValueChange = {},
                    enabled = false,
                    label = { Text(text = "Email") },
                    singleLine = true
                )

                // A subsequent device gets one password field with no retype field and no passcode
                // fields. In this mode registerClickable is always true, so Done submits directly.
                if (viewModel.registrationInfo.mode == EmailMode.SUBSEQUENT_DEVICE_REGISTRATION) {
                    MsmPasswordTextField(
                        value = password.value,
                        onValueChange = { password.value = it },
                        labelString = "Password",
                        keyboardActions = KeyboardActions(onDone = {
                            register(
                                viewModel,
                                newPasscode,
                                retypePasscode,
                                password,
                                retypeNewPassword
                            )
                        }),
                        keyboardOptions = KeyboardOptions(
                            imeAction = if (registerClickable) {
                                // ImeAction.None is used while the rules fail, so the keyboard
                                // offers no submit key that would bypass the disabled button.
                                ImeAction.Done
                            } else ImeAction.None,
                        ),
                    )
                } else {
                    // In the other modes, the new password is entered through a field that takes
                    // the config's password complexity rules.
                    ComplexityRulesField(
                        complexityRules = viewModel.systemConfig.data.value.passwordComplexity,
                        value = password.value,
                        onValueChange = { password.value = it },
                        labelString = stringResource(id = R.string.new_password),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                    )

                    MsmPasswordTextField(
                        value = retypeNewPassword.value,
                        onValueChange = { retypeNewPassword.value = it },
                        labelString = stringResource(id = R.string.retype_new_password),
                        keyboardActions = KeyboardActions(onDone = {
                            register(
                                viewModel,
                                newPasscode,
                                retypePasscode,
                                password,
                                retypeNewPassword
                            )
                        }),
                        keyboardOptions = KeyboardOptions(
                            imeAction = when {
                                // Inside this else branch the mode is never
                                // SUBSEQUENT_DEVICE_REGISTRATION, so the first case is the one
                                // taken and the key shows Next.
                                viewModel.registrationInfo.mode != EmailMode.SUBSEQUENT_DEVICE_REGISTRATION -> ImeAction.Next
                                viewModel.registrationInfo.mode == EmailMode.SUBSEQUENT_DEVICE_REGISTRATION && registerClickable -> ImeAction.Done
                                else -> ImeAction.None
                            }
                        )
                    )
                    // ForgotPassword appears only in the modes that set a new password.
                    ForgotPassword()
                }
                // The label depends on hasRules. With passcode rules it reads "Passcode
                // (required)", and with none it reads "Passcode (optional)".
                if (viewModel.registrationInfo.mode != EmailMode.SUBSEQUENT_DEVICE_REGISTRATION) {
                    ComplexityRulesField(
                        complexityRules = viewModel.systemConfig.data.value.passcodeComplexity,
                        value = newPasscode.value,
                        onValueChange = { newPasscode.value = it },
                        labelString = "Passcode " + if (viewModel.systemConfig.data.value.passcodeComplexity.hasRules()) "(required)" else "(optional)",
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                    )

                    MsmPasswordTextField(
                        value = retypePasscode.value,
                        onValueChange = { retypePasscode.value = it },
                        labelString = stringResource(id = R.string.retype_new_passcode),
                        keyboardActions = KeyboardActions(onDone = {
                            register(
                                viewModel,
                                newPasscode,
                                retypePasscode,
                                password,
                                retypeNewPassword
                            )
                        }),
                        keyboardOptions = KeyboardOptions(
                            imeAction = if (registerClickable) {
                                // This is the last field in these modes, so Done is offered only
                                // once both complexity checks pass.
                                ImeAction.Done
                            } else ImeAction.None,
                        )
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                // The button and every keyboard Done action call the same register function with
                // the same four states, so their validation is identical.
                Button(onClick = {
                    register(viewModel, newPasscode, retypePasscode, password, retypeNewPassword)
                }, enabled = registerClickable) {
                    // Both registration modes share the "Register" label, and only a reset changes
                    // the wording.
                    val text = when (viewModel.registrationInfo.mode) {
                        EmailMode.INITIAL_REGISTRATION -> "Register"
                        EmailMode.SUBSEQUENT_DEVICE_REGISTRATION -> "Register"
                        EmailMode.PASSWORD_PASSCODE_RESET -> "Change password/passcode"
                    }
                    Text(text = text)
                }
            }
        }
    )
}

/**
 * The checks run in a fixed order and show at most one dialog. The passcode mismatch is checked
 * first, so if the passcodes and the passwords both differ, only the passcode error appears. For
 * example, passcodes "1234"/"1234" with passwords "abc"/"abd" give the password error. In
 * subsequent-device mode the passcode and retype states keep their identical initial values, and
 * the password check is skipped.
 */
private fun register(
    model: EmailRegistrationViewModel,
    newPasscode: MutableState<String>,
    retypePasscode: MutableState<String>,
    password: MutableState<String>,
    retypeNewPassword: MutableState<String>
) {
    if (newPasscode.value != retypePasscode.value) {
        // The Ok button's handler dismisses the same dialogState that set the dialog, and no
        // registration call is made on this path.
        model.dialogState.setDialog(
            "ERROR",
            "New passcodes do not match.",
            null,
            DialogButton(text = "Ok", onClick = { model.dialogState.dismiss() }),
        )
    } else if (model.registrationInfo.mode != EmailMode.SUBSEQUENT_DEVICE_REGISTRATION && password.value != retypeNewPassword.value) {
        model.dialogState.setDialog(
            "ERROR",
            "New passwords do not match.",
            null,
            DialogButton(text = "Ok", onClick = { model.dialogState.dismiss() }),
        )
    } else {
        // The view model is reached only when both checks pass. In subsequent-device mode the
        // passcode passed here is the untouched initial value of newPasscode.
        model.emailRegistration(password = password.value, passcode = newPasscode.value)
    }
}
