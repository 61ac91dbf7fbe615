/*
 * Runs the sign-up flow for a user who already has an account. It collects a username, a password
 * and, when the system config's registration mode is HIGHER_SECURITY, a registration password,
 * then passes them to SetupAccountViewModel. The first submit goes through firstRegister to
 * registerExistingUser, which receives a setter for showChangePassword. If the view model sets
 * that flag, the first fields lock and a new-password section appears. That section submits
 * through changePasswordRegister, which checks locally that the two new passwords match before
 * calling registerExistingUserNewPassword. The same username, password and registration password
 * values are reused in that second call.
 */
package com.tallera.secure67.screens.registration.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.ForgotPassword
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.enums.RegistrationModes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure67.R
import com.tallera.secure67.composables.ComplexityRulesField
import com.tallera.secure67.screens.registration.setupAccount.SetupAccountViewModel
import kotlinx.coroutines.android.awaitFrame

@Composable
fun RegisterExistingUserScreen(
    setupAccountViewModel: SetupAccountViewModel,
    navigateToNewUser: () -> Unit
) {
    // The three credentials live in remembered composition state and survive recomposition. They
    // are sent again unchanged with the change-password request, which is why the fields are
    // disabled rather than cleared while that section shows.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var registerPassword by remember { mutableStateOf("") }

    // Changed only through the setChangePasswordState lambdas handed to the view model. When true,
    // it disables the three entry fields, hides Add User and composes the new-password section.
    var showChangePassword by remember { mutableStateOf(false) }

    val focusRequester = remember { FocusRequester() }

    // Keyed on Unit, so focus moves to the username field once, when the screen first enters
    // composition, and not on every recomposition.
    LaunchedEffect(Unit) {
        focusRequester.safeRequestFocus()
    }

    // Evaluated on each recomposition from the current system config. It decides both whether the
    // registration password field exists and what the password field's IME action is.
    val isHigherSecurityRegistration =
        setupAccountViewModel.systemConfig.data.value.registrationMode == RegistrationModes.HIGHER_SECURITY
    // Recomputes when username or registerPassword change, and is rebuilt when
    // isHigherSecurityRegistration changes.
    val isButtonEnabled by remember(isHigherSecurityRegistration) {
        // Only the username and, in higher-security mode, the registration password are required;
        // the password itself is not checked here. For example, with username "ab" and an empty
        // registration password, the result is false in HIGHER_SECURITY mode and true in any other
        // mode.
        derivedStateOf {
            username.isNotEmpty() && (!isHigherSecurityRegistration || registerPassword.isNotEmpty())
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Existing User") })
        }
    ) {
        Column(
            modifier = Modifier
                .padding(it)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(48.dp))
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                modifier = Modifier.focusRequester(focusRequester),
                enabled = !showChangePassword,
                label = { Text("Username") },
                keyboardOptions = KeyboardOptions.Default.copy(
                    imeAction = ImeAction.Next
                ),
                singleLine = true
            )
            MsmPasswordTextField(
                value = password,
                onValueChange = { password = it },
                keyboardOptions = KeyboardOptions.Default.copy(
                    imeAction = when (isHigherSecurityRegistration) {
                        // In higher-security mode, Next moves on to the registration password
                        // field, so this field's onDone action does not fire from the keyboard. In
                        // other modes, Done submits directly from here.
                        true -> ImeAction.Next
                        else -> ImeAction.Done
                    }
                ),
                enabled = !showChangePassword,
                keyboardActions = KeyboardActions(onDone = {
                    firstRegister(
                        model = setupAccountViewModel,
                        setChangePasswordState = { showChangePassword = it },
                        username = username,
                        password = password,
                        registrationPassword = registerPassword
                    )
                }),
                labelString = "Password"
            )
            // Outside HIGHER_SECURITY mode this field is never composed, so registerPassword keeps
            // its initial value and is still passed to both view model calls.
            if (isHigherSecurityRegistration) {
                MsmPasswordTextField(
                    value = registerPassword,
                    onValueChange = { registerPassword = it },
                    keyboardOptions = KeyboardOptions.Default.copy(
                        imeAction = ImeAction.Done
                    ),
                    enabled = !showChangePassword,
                    keyboardActions = KeyboardActions(onDone = {
                        firstRegister(
                            model = setupAccountViewModel,
                            setChangePasswordState = { showChangePassword = it },
                            username = username,
                            password = password,
                            registrationPassword = registerPassword
                        )
                    }),
                    labelString = "Registration Password"
                )
            }
            ForgotPassword()
            // Shows exactly one of the two submit paths: Add User before a password change is
            // requested, or the new-password section after.
            if (!showChangePassword) {
                Button(
                    onClick = {
                        firstRegister(
                            model = setupAccountViewModel,
                            setChangePasswordState = { showChangePassword = it },
                            username = username,
                            password = password,
                            registrationPassword = registerPassword
                        )
                    },
                    enabled = isButtonEnabled
                ) {
                    Text("Add User")
                }
            } else {
                // Remembered inside this branch, so these values are created when the section
                // first appears and discarded if showChangePassword returns to false. Reopening
                // the section starts them blank.
                var newPassword by remember { mutableStateOf("") }
                var retypeNewPassword by remember { mutableStateOf("") }
                val newPasswordFocusRequester = remember { FocusRequester() }
                val changePasswordDialogState = remember { MsmDialogState() }
                // Composes the dialog host that changePasswordRegister fills through setDialog
                // when the two new passwords differ.
                changePasswordDialogState.DialogDisplay()
                LaunchedEffect(Unit) {
                    // Waits one frame before requesting focus, so the request comes after the
                    // ComplexityRulesField composed in this same pass has been placed.
                    awaitFrame()
                    newPasswordFocusRequester.safeRequestFocus()
                }
                Spacer(Modifier.height(32.dp))
                // Uses the password complexity rules from the same system config that the Submit
                // button and the Done action test with passesRules.
                ComplexityRulesField(
                    modifier = Modifier.focusRequester(newPasswordFocusRequester),
                    complexityRules = setupAccountViewModel.systemConfig.data.value.passwordComplexity,
                    value = newPassword,
                    onValueChange = { newPassword = it },
                    labelString = stringResource(R.string.new_password),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        imeAction = ImeAction.Next
                    )
                )
                MsmPasswordTextField(
                    value = retypeNewPassword,
                    onValueChange = { retypeNewPassword = it },
                    keyboardOptions = KeyboardOptions.Default.copy(
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(onDone = {
                        if (isButtonEnabled && setupAccountViewModel.systemConfig.data.value.passwordComplexity.passesRules(newPassword))
                        changePasswordRegister(
                            dialogState = changePasswordDialogState,
                            model = setupAccountViewModel,
                            setChangePasswordState = { showChangePassword = it },
                            newPassword = newPassword,
                            retypeNewPassword = retypeNewPassword,
                            username = username,
                            password = password,
                            registrationPassword = registerPassword
                        )
                    }),
                    labelString = stringResource(R.string.retype_password)
                )
                // Enabled only while isButtonEnabled holds and newPassword passes the complexity
                // rules. Whether the retyped password matches is checked only after the click.
                Button(
                    onClick = {
                        changePasswordRegister(
                            dialogState = changePasswordDialogState,
                            model = setupAccountViewModel,
                            setChangePasswordState = { showChangePassword = it },
                            newPassword = newPassword,
                            retypeNewPassword = retypeNewPassword,
                            username = username,
                            password = password,
                            registrationPassword = registerPassword
                        )
                    },
                    enabled = isButtonEnabled &&
                            setupAccountViewModel.systemConfig.data.value.passwordComplexity.passesRules(
                                newPassword
                            )
                ) {
                    Text(stringResource(R.string.submit))
                }
            }
            Spacer(Modifier.height(16.dp))
            Text(
                text = "Don't have an account?",
                color = MaterialTheme.colors.primary
            )
            // Leaves this flow through the caller-supplied navigateToNewUser callback. No state
            // from this screen is passed along.
            OutlinedButton(onClick = navigateToNewUser, border = BorderStroke(1.dp, MaterialTheme.colors.primary)) {
                Text(text = "Didn't sign up with Active Directory?", color = MaterialTheme.colors.primary)
            }
        }
    }
}

/**
 * A pass-through to registerExistingUser that maps registrationPassword to the registerPassword
 * parameter. It also hands on the setter, which lets the view model switch the screen into its
 * change-password state.
 */
private fun firstRegister(
    model: SetupAccountViewModel,
    setChangePasswordState: (Boolean) -> Unit,
    username: String,
    password: String,
    registrationPassword: String
) {
    model.registerExistingUser(
        username = username,
        password = password,
        registerPassword = registrationPassword,
        changePasswordState = setChangePasswordState
    )
}

/**
 * Example: with new password "abc1" and retyped "abc2", it shows an ERROR dialog whose Ok button
 * dismisses it, and the view model is not called. With two equal values, it calls
 * registerExistingUserNewPassword with the original credentials plus the new password.
 */
private fun changePasswordRegister(
    dialogState: MsmDialogState,
    model: SetupAccountViewModel,
    setChangePasswordState: (Boolean) -> Unit,
    newPassword: String,
    retypeNewPassword: String,
    username: String,
    password: String,
    registrationPassword: String
) {
    // Exact string comparison, so a difference in case or trailing whitespace counts as a
    // mismatch.
    if (newPassword != retypeNewPassword) {
        dialogState.setDialog(
            "ERROR",
            "New passwords do not match.",
            null,
            DialogButton(
                text = "Ok",
                onClick = {
                    dialogState.dismiss()
                }
            )
        )
    } else {
        // Passes the same setter again, so the view model can change showChangePassword after this
        // request as well.
        model.registerExistingUserNewPassword(
            username = username,
            password = password,
            newPassword = newPassword,
            registerPassword = registrationPassword,
            changePasswordState = setChangePasswordState
        )
    }
}
