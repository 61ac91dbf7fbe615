/*
 * A Compose sign-in screen lets an existing user register by entering a username, a password and,
 * in higher-security registration mode, a registration password, which it sends to
 * SetupAccountViewModel.registerExistingUser. That call's callback sets a local changePassword
 * flag. When the flag is true, the credential fields lock and the sign-in button is replaced by a
 * new-password form, which checks that the two entries match and meet the complexity rules before
 * calling registerExistingUserNewPassword. The second call reuses the same username, password and
 * registration password state, and its callback also drives the flag. A separate outlined button
 * hands off to new-user registration through navigateToNewUser.
 */
package com.tallera.secure70.screens.registration.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.tallera.common.R
import com.tallera.common.composables.ForgotPassword
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.enums.RegistrationModes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure70.composables.ComplexityRulesField
import com.tallera.secure70.screens.registration.setupAccount.SetupAccountViewModel

import kotlinx.coroutines.android.awaitFrame

@Composable
fun RegisterExistingUserScreen(
    setupAccountViewModel: SetupAccountViewModel,
    navigateToNewUser: () -> Unit
) {
    // All entered values are held with remember, not rememberSaveable, so they live only as long
    // as this composition and are not restored after recreation.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var registerPassword by remember { mutableStateOf("") }
    // Only the view-model callbacks set this flag. While it is true, the username and both
    // password fields are disabled and the new-password form is composed instead of the sign-in
    // button.
    var changePassword by remember { mutableStateOf(false) }
    val usernameFocus = remember { FocusRequester() }
    // Keyed on Unit, so this runs once when the screen first composes and does not refocus the
    // username field on later recompositions.
    LaunchedEffect(Unit) {
        usernameFocus.safeRequestFocus()
    }
    // This is a plain value read from systemConfig on each recomposition, not remembered state.
    val registerPasswordRequired =
        setupAccountViewModel.systemConfig.value.registrationMode == RegistrationModes.HIGHER_SECURITY
    // For example, in higher-security mode, username "a" with an empty registration password gives
    // false, while in any other mode username "a" alone gives true. The login password is never
    // part of this check.
    val submitActionEnable by remember {
        derivedStateOf {
            username.isNotEmpty() && (!registerPasswordRequired || registerPassword.isNotEmpty())
        }
    }
    Scaffold(
        topBar = { RegistrationTopBar() }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(48.dp))
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                modifier = Modifier.focusRequester(usernameFocus),
                enabled = !changePassword,
                label = { Text(text = "Username") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            // The keyboard Done action on this field submits straight to the view model, and the
            // callback result decides whether the new-password form appears.
            MsmPasswordTextField(
                value = password,
                onValueChange = { password = it },
                labelString = "Password",
                enabled = !changePassword,
                keyboardActions = KeyboardActions(
                    onDone = {
                        setupAccountViewModel.registerExistingUser(
                            username, password, registerPassword
                        ) {
                            changePassword = it
                        }
                    }
                ),
                keyboardOptions = KeyboardOptions(
                    imeAction = if (registerPasswordRequired) {
                        ImeAction.Next
                    } else {
                        ImeAction.Done
                    }
                )
            )
            // Outside higher-security mode this field is absent, and registerPassword stays empty
            // but is still passed to both view-model calls.
            if (registerPasswordRequired) {
                MsmPasswordTextField(
                    value = registerPassword,
                    onValueChange = { registerPassword = it },
                    labelString = "Registration Password",
                    enabled = !changePassword,
                    keyboardActions = KeyboardActions(
                        onDone = {
                            setupAccountViewModel.registerExistingUser(
                                username, password, registerPassword
                            ) {
                                changePassword = it
                            }
                        }
                    ),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
                )
            }
            ForgotPassword()
            if (!changePassword) {
                Button(
                    onClick = {
                        setupAccountViewModel.registerExistingUser(
                            username, password, registerPassword
                        ) {
                            changePassword = it
                        }
                    },
                    enabled = submitActionEnable
                ) {
                    Text(text = "Sign in with Existing User")
                }
            } else {
                // These are remembered inside the else branch, so they are created when
                // changePassword turns true and discarded, resetting to empty, if it turns false
                // again.
                var newPassword by remember { mutableStateOf("") }
                var reTypePassword by remember { mutableStateOf("") }

                val newPasswordFocus = remember { FocusRequester() }
                // DialogDisplay is composed here, and the setDialog calls in the mismatch branches
                // below fill this state. The "Ok" button dismisses it.
                val alertDialogState = remember { MsmDialogState() }
                alertDialogState.DialogDisplay()

                // Waiting one frame lets the complexity field attach its focusRequester before
                // focus is requested. The effect runs once each time this branch enters
                // composition.
                LaunchedEffect(Unit) {
                    awaitFrame()
                    newPasswordFocus.safeRequestFocus()
                }
                Spacer(modifier = Modifier.height(32.dp))
                ComplexityRulesField(
                    modifier = Modifier.focusRequester(newPasswordFocus),
                    complexityRules = setupAccountViewModel.systemConfig.value.passwordComplexity,
                    value = newPassword,
                    onValueChange = { newPassword = it },
                    labelString = stringResource(R.string.new_password),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                )

                // On keyboard Done, a mismatch between the two entries shows the error dialog.
                // Otherwise the request goes out only when submitActionEnable and the complexity
                // rules both pass, mirroring the Submit button's enabled condition. If either
                // fails, nothing happens and no message is shown.
                MsmPasswordTextField(
                    value = reTypePassword,
                    onValueChange = { reTypePassword = it },
                    labelString = stringResource(R.string.retype_password),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            if (newPassword != reTypePassword) {
                                alertDialogState.setDialog(
                                    title = "ERROR",
                                    text = "New passwords do not match.",
                                    button = DialogButton("Ok") {
                                        alertDialogState.dismiss()
                                    }
                                )
                            } else if (submitActionEnable &&
                                setupAccountViewModel.systemConfig.value.passwordComplexity.passesRules(newPassword)
                            ) {
                                setupAccountViewModel.registerExistingUserNewPassword(
                                    username, password,
                                    newPassword, registerPassword, { changePassword = it }
                                )
                            }
                        }
                    ),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
                )

                // The click handler checks only for a mismatch, because the enabled condition
                // already requires submitActionEnable and passesRules. For example, new "Abc123!"
                // with retype "Abc123" opens the error dialog, while matching entries call the
                // view model.
                Button(
                    onClick = {
                        if (newPassword != reTypePassword) {
                            alertDialogState.setDialog(
                                title = "ERROR",
                                text = "New passwords do not match.",
                                button = DialogButton("Ok") {
                                    alertDialogState.dismiss()
                                }
                            )
                        } else {
                            // The original username and password are sent together with the new
                            // password, so those earlier fields, though disabled, must still hold
                            // the values that signed in.
                            setupAccountViewModel.registerExistingUserNewPassword(
                                username, password,
                                newPassword, registerPassword, { changePassword = it }
                            )
                        }
                    },
                    enabled = submitActionEnable &&
                        setupAccountViewModel.systemConfig.value.passwordComplexity.passesRules(
                            newPassword
                        ),
                    content = { Text(text = "Submit Changes") }
                )
            }
            Spacer(Modifier.height(16.dp))
            Text(text = "Don't have an account?", color = MaterialTheme.colors.primary)
            // This is shown in both the sign-in and the change-password states, so the user can
            // leave for account creation at any point.
            OutlinedButton(
                onClick = { navigateToNewUser() },
                border = BorderStroke(1.dp, MaterialTheme.colors.primary)
            ) {
                Text("Create an Account")
            }
        }
    }
}
