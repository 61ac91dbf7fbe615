/*
 * Compose screen for signing in on a shared device. The username and password fields feed the view
 * model's loginSharedDevice, which also receives a setter it can use to switch the screen into
 * change-password mode. In that mode the password field is disabled. The Login button is replaced
 * by a new-password field checked against the system's complexity rules and a retype field.
 * Submitting goes through loginSharedDeviceNewPassword, which compares the two entries before
 * calling the view model. All typed text lives in remembered local state, so it survives
 * recomposition but is lost when the screen leaves composition.
 */
package com.tallera.secure68.screens.loginSharedDevice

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
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.tallera.common.composables.SingleLineTextWithEllipsis
import com.tallera.common.models.DialogButton
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure68.R
import com.tallera.secure68.composables.ComplexityRulesField
import kotlinx.coroutines.android.awaitFrame

@Composable
fun StandardSharedLoginScreen(
    loginSharedDeviceViewModel: LoginSharedDeviceViewModel,
) {
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val requester = remember { FocusRequester() }
    // The state is destructured so its setter can be handed to the view model as a (Boolean) ->
    // Unit callback. False shows the Login button, and true shows the change-password section.
    val (changePasswordState, setChangePasswordState) = remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once when the screen enters composition. Waiting one frame lets
    // the username field attach requester before focus is asked for.
    LaunchedEffect(Unit) {
        awaitFrame()
        requester.safeRequestFocus()
    }

    Scaffold(topBar = {
        TopAppBar(
            title = {
                SingleLineTextWithEllipsis("Login Shared Device: ${loginSharedDeviceViewModel.systemConfig.data.groupName}")
            },
            actions = {
                IconButton(onClick = { loginSharedDeviceViewModel.appActions.appToAccounts() }) {
                    Icon(Icons.Default.ArrowBack, contentDescription = null)
                }
            }
        )
    }) { padding ->
        Column(
            horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(padding)
                .verticalScroll(rememberScrollState()).fillMaxSize()
        ) {
            // Next moves the keyboard on to the password field. No check is made here, so an empty
            // username reaches the view model unchanged.
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                modifier = Modifier.focusRequester(requester),
                label = { Text("Username") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
            )
            // The keyboard's Done action follows the same path as the Login button. Disabling the
            // field in change-password mode keeps the current password fixed, since it is later
            // sent again with the new one.
            MsmPasswordTextField(
                value = password,
                onValueChange = { password = it },
                labelString = "Password",
                keyboardActions = KeyboardActions(onDone = {
                    loginSharedDevice(
                        loginSharedDeviceViewModel,
                        setChangePasswordState,
                        username,
                        password
                    )
                }),
                enabled = !changePasswordState,
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Done
                )
            )
            ForgotPassword()

            if (!changePasswordState) {
                Button(
                    modifier = Modifier,
                    content = { Text("Login") },
                    onClick = {
                        loginSharedDevice(
                            loginSharedDeviceViewModel,
                            setChangePasswordState,
                            username,
                            password
                        )
                    }
                )
            } else {
                // These states are remembered inside the else branch. They are created when the
                // branch first appears and dropped if changePasswordState goes back to false, so
                // returning to this mode starts with empty fields.
                var newPassword by remember { mutableStateOf("") }
                var retypePassword by remember { mutableStateOf("") }

                val requester1 = remember { FocusRequester() }

                // Runs each time this branch enters composition, moving focus from the username
                // field to the new-password field.
                LaunchedEffect(Unit) {
                    awaitFrame()
                    requester1.safeRequestFocus()
                }

                Spacer(Modifier.height(32.dp))

                val modifier2 = Modifier.focusRequester(requester1)
                ComplexityRulesField(
                    modifier2,
                    loginSharedDeviceViewModel.systemConfig.data.value.passwordComplexity,
                    value = newPassword,
                    labelString = stringResource(R.string.new_password),
                    onValueChange = { newPassword = it },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                )
                // Done only submits when the new password passes the complexity rules. Otherwise
                // it does nothing, matching the disabled button below.
                MsmPasswordTextField(
                    value = retypePassword,
                    onValueChange = { retypePassword = it },
                    labelString = stringResource(R.string.retype_password),
                    keyboardActions = KeyboardActions(onDone = {
                        if (loginSharedDeviceViewModel.systemConfig.data.value.passwordComplexity.passesRules(newPassword))
                        loginSharedDeviceNewPassword(
                            loginSharedDeviceViewModel,
                            setChangePasswordState,
                            newPassword,
                            retypePassword,
                            username,
                            password
                        )
                    }),
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Done
                    ),
                )

                // Because newPassword is state read here, this is recomputed after each keystroke
                // in the new-password field. Only newPassword is checked; a mismatch with the
                // retyped value is caught in loginSharedDeviceNewPassword.
                val passesRules =
                    loginSharedDeviceViewModel.systemConfig.data.value.passwordComplexity.passesRules(
                        newPassword
                    )
                Button(
                    modifier = Modifier,
                    content = { Text("Set New Password") },
                    enabled = passesRules,
                    onClick = {
                        loginSharedDeviceNewPassword(
                            loginSharedDeviceViewModel,
                            setChangePasswordState,
                            newPassword,
                            retypePassword,
                            username,
                            password
                        )
                    }
                )
            }
        }
    }
}

/**
 * Thin wrapper that forwards the screen's state setter as onChangePassword, so the view model
 * decides whether the change-password section appears.
 */
private fun loginSharedDevice(
    model: LoginSharedDeviceViewModel,
    onChangePassword: (Boolean) -> Unit,
    username: String,
    password: String
) = model.loginSharedDevice(username, password, onChangePassword)

private fun loginSharedDeviceNewPassword(
    model: LoginSharedDeviceViewModel,
    onChangePassword: (Boolean) -> Unit,
    newPassword: String,
    retypePassword: String,
    username: String,
    password: String
) {
    // For example, "abc1" against "abc2" shows an ERROR dialog whose Ok button dismisses it. The
    // view model is not called and the setter is untouched, so the screen stays in change-password
    // mode with both fields kept.
    if (newPassword != retypePassword) {
        model.dialogState.setDialog(
            "ERROR",
            "New passwords do not match.",
            null,
            DialogButton(
                "Ok"
            ) { model.dialogState.dismiss() })
    } else {
        // Sends the original username and password along with the new password, and forwards the
        // setter so the view model can leave change-password mode.
        model.loginSharedDeviceNewPassword(
            username,
            password,
            newPassword,
            onChangePassword
        )
    }
}
