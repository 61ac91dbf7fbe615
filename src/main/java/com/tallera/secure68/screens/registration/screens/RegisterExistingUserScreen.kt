/*
 * Compose screen for registering an existing account. It collects a username, a password and, when
 * the system config's registration mode is HIGHER_SECURITY, a registration password, then passes
 * them to SetupAccountViewModel.registerExistingUser. The view model also receives
 * setChangePasswordState. If it sets that flag to true, the credential fields lock and the Login
 * button gives way to a new-password form, which submits through registerExistingUserNewPassword
 * with the same credentials plus the new password. A bottom button calls navigateToNewUser at any
 * time.
 */
package com.tallera.secure68.screens.registration.screens

import androidx.compose.material.TopAppBar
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.tallera.secure68.R
import com.tallera.secure68.composables.ComplexityRulesField
import com.tallera.secure68.screens.registration.setupAccount.SetupAccountViewModel
import kotlinx.coroutines.android.awaitFrame

/**
 * Every form value lives in state remembered by this composable, so it survives recomposition but
 * is lost when the screen leaves composition.
 */
@Composable
fun RegisterExistingUserScreen(
    setupAccountViewModel: SetupAccountViewModel,
    navigateToNewUser: () -> Unit
) {
    // registerPassword stays empty when the mode does not require it, and it is still passed to
    // both view-model calls.
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val registerPassword = remember { mutableStateOf("") }
    // The setter, not the value, goes to the view model, so the view model decides when this
    // screen switches into new-password mode.
    val (changePasswordState, setChangePasswordState) = remember { mutableStateOf(false) }

    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, this runs once on first composition, so focus lands on the username field
    // only when the screen opens.
    LaunchedEffect(Unit) {
        focusRequester.safeRequestFocus()
    }

    // This is re-read on every recomposition, so the extra field appears or disappears with the
    // current config.
    val requiresRegistrationPassword =
        setupAccountViewModel.systemConfig.data.value.registrationMode == RegistrationModes.HIGHER_SECURITY
    // The key rebuilds the derived state when the mode changes. With HIGHER_SECURITY, username "a"
    // and an empty registration password, this is false; in any other mode the same input gives
    // true. The main password is not checked.
    val submitEnabled by remember(requiresRegistrationPassword) {
        derivedStateOf { username.value.isNotEmpty() && (!requiresRegistrationPassword || registerPassword.value.isNotEmpty()) }
    }

    // This helper is shared by the Login button and both Done keyboard actions, so every path
    // sends identical arguments.
    fun firstRegister() {
        setupAccountViewModel.registerExistingUser(
            username = username.value,
            password = password.value,
            registerPassword = registerPassword.value,
            changePasswordState = setChangePasswordState
        )
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Register") }) },
    ) {
        Column(
            Modifier
                .padding(it)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Spacer(Modifier.height(48.dp))
            // Disabled in new-password mode so the username sent with the second call matches the
            // one from the first.
            OutlinedTextField(
                value = username.value,
                onValueChange = { username.value = it},
                modifier = Modifier.focusRequester(focusRequester),
                enabled = !changePasswordState,
                label = { Text("Username") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
            )
            // Done is offered only when this is the last field. With Next, the onDone handler is
            // not reached from this field.
            MsmPasswordTextField(
                value = password.value,
                enabled = !changePasswordState,
                onValueChange = { password.value = it },
                labelString = "Password",
                keyboardActions = KeyboardActions(onDone = { firstRegister() }),
                keyboardOptions = KeyboardOptions(imeAction = if(requiresRegistrationPassword) ImeAction.Next else ImeAction.Done),
            )
            // The registration password field exists only in HIGHER_SECURITY mode, which matches
            // the submitEnabled rule.
            if (requiresRegistrationPassword) {
                MsmPasswordTextField(
                    value = registerPassword.value,
                    enabled = !changePasswordState,
                    onValueChange = { registerPassword.value = it },
                    labelString = "Registration Password",
                    keyboardActions = KeyboardActions(onDone = { firstRegister() }),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                )
            }
            ForgotPassword()
            // The flag set by the view model chooses between the Login button and the new-password
            // form.
            if (!changePasswordState) {
                Button(
                    onClick = {
                        firstRegister()
                    },
                    enabled = submitEnabled,
                ) {
                    Text("Login")
                }
            } else {
                // Remembered inside the else branch, so these fields start empty each time the
                // form appears and are dropped when it goes away.
                val newPassword = remember { mutableStateOf("") }
                val retypePassword = remember { mutableStateOf("") }
                val newPasswordFocus = remember { FocusRequester() }
                val dialogState = remember { MsmDialogState() }
                // Called on every composition so that any dialog set by setDialog below is
                // rendered.
                dialogState.DialogDisplay()
                LaunchedEffect(Unit) {
                    // Waiting one frame lets the ComplexityRulesField carrying newPasswordFocus be
                    // composed before focus is requested.
                    awaitFrame()
                    newPasswordFocus.safeRequestFocus()
                }
                Spacer(Modifier.height(32.dp))
                // The same rules drive both the field's display and the passesRules checks used to
                // gate submission.
                val passwordComplexity = setupAccountViewModel.systemConfig.data.value.passwordComplexity
                ComplexityRulesField(
                    modifier = Modifier.focusRequester(newPasswordFocus),
                    complexityRules = passwordComplexity,
                    value = newPassword.value,
                    onValueChange = { newPassword.value = it },
                    labelString = stringResource(R.string.new_password),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                )
                // The Done action repeats the button's logic. A mismatch shows the error dialog.
                // Otherwise it submits only when submitEnabled and the complexity rules both hold,
                // mirroring the button's enabled condition.
                MsmPasswordTextField(
                    value = retypePassword.value,
                    onValueChange = { retypePassword.value = it },
                    labelString = stringResource(R.string.retype_password),
                    keyboardActions = KeyboardActions(onDone = {
                        if (newPassword.value != retypePassword.value) {
                            dialogState.setDialog(
                                title = "ERROR",
                                text = "New passwords do not match.",
                                button = DialogButton(
                                    text = "Ok",
                                    onClick = { dialogState.dismiss() }
                                )
                            )
                        } else if (submitEnabled && passwordComplexity.passesRules(newPassword.value)) {
                            setupAccountViewModel.registerExistingUserNewPassword(
                                username = username.value,
                                password = password.value,
                                newPassword = newPassword.value,
                                registerPassword = registerPassword.value,
                                changePasswordState = setChangePasswordState
                            )
                        }
                    }),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                )
                // The enabled condition already requires submitEnabled and passing rules, so
                // onClick only checks that the two entries match. For example, new "Abc1!" with
                // retype "Abc1" shows the dialog and makes no call.
                Button(
                    onClick = {
                        if (newPassword.value != retypePassword.value) {
                            dialogState.setDialog(
                                title = "ERROR",
                                text = "New passwords do not match.",
                                button = DialogButton(
                                    text = "Ok",
                                    onClick = { dialogState.dismiss() }
                                )
                            )
                        } else {
                            setupAccountViewModel.registerExistingUserNewPassword(
                                username = username.value,
                                password = password.value,
                                newPassword = newPassword.value,
                                registerPassword = registerPassword.value,
                                changePasswordState = setChangePasswordState
                            )
                        }
                    },
                    enabled = (submitEnabled && passwordComplexity.passesRules(newPassword.value))
                ) {
                    Text("Set New Password")
                }
            }
            // Shown in both modes, so a user can still switch to creating a new account during the
            // password change.
            Spacer(Modifier.height(16.dp))
            Text(
                text = "Don't have an account?",
                color = MaterialTheme.colors.primary
            )
            // Navigation is left to the caller; this screen only invokes the callback.
            OutlinedButton(
                onClick = { navigateToNewUser() },
                border = BorderStroke(1.dp, MaterialTheme.colors.primary)
            ) {
                Text(text = "New Account")

            }
        }
    }
}
