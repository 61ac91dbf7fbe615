/*
 * Renders a login screen for a shared device, with a second stage for setting a new password. The
 * username and password live in remembered state inside StandardSharedLoginScreen. The two private
 * helpers read that state when they are invoked and forward it to LoginSharedDeviceViewModel. Each
 * helper also passes setChangePasswordState, which is the only route shown for entering
 * change-password mode, because the screen itself never writes changePasswordState. In that mode
 * the current password is locked, the Login button gives way to new and retype fields, and
 * submission goes through loginSharedDeviceNewPassword.
 */
package com.tallera.secure70.screens.loginSharedDevice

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
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.tallera.common.composables.SingleLineTextWithEllipsis
import com.tallera.common.models.DialogButton
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure70.composables.ComplexityRulesField

import kotlinx.coroutines.android.awaitFrame

/**
 * Takes the MutableState holders rather than strings, so the values are read when the keyboard
 * action or button fires, not when the lambda was composed. This way the latest typed text is what
 * gets sent.
 */
private fun loginSharedDevice(
    loginSharedDeviceViewModel: LoginSharedDeviceViewModel,
    setChangePasswordState: (Boolean) -> Unit,
    userNameState: MutableState<String>,
    passwordState: MutableState<String>
) {
    loginSharedDeviceViewModel.loginSharedDevice(
        userNameState.value,
        passwordState.value,
        setChangePasswordState
    )
}

private fun loginSharedDeviceNewPassword(
    loginSharedDeviceViewModel: LoginSharedDeviceViewModel,
    setChangePasswordState: (Boolean) -> Unit,
    newPasswordState: MutableState<String>,
    retypePasswordState: MutableState<String>,
    userNameState: MutableState<String>,
    passwordState: MutableState<String>
) {
    // When the entries differ, for example "abc1" against "abc2", an error dialog is shown and the
    // view model is not called. Its Ok button only dismisses the dialog, leaving both fields as
    // typed. Complexity is not checked here; the callers gate on passesRules instead.
    if (newPasswordState.value != retypePasswordState.value) {
        loginSharedDeviceViewModel.dialogState.setDialog(
            title = "ERROR",
            text = "New passwords do not match.",
            button = DialogButton("Ok", onClick = {
                loginSharedDeviceViewModel.dialogState.dismiss()
            })
        )
    } else {
        // Sends the original password from passwordState as the current password alongside the new
        // one. This is why the password field is disabled while in change-password mode.
        loginSharedDeviceViewModel.loginSharedDeviceNewPassword(
            userNameState.value,
            passwordState.value,
            newPasswordState.value,
            setChangePasswordState
        )
    }
}

@Composable
fun StandardSharedLoginScreen(loginSharedDeviceViewModel: LoginSharedDeviceViewModel) {

    // remember keeps these values across recompositions but not across a configuration change,
    // since rememberSaveable is not used.
    val userNameState = remember {
        mutableStateOf("")
    }

    val changePasswordState =
        remember { mutableStateOf(false) }

    val passwordState = remember {
        mutableStateOf("")
    }


    val requester = remember {
        FocusRequester()
    }

    // Keying on Unit runs this once, when the screen first enters composition. awaitFrame lets the
    // focusRequester modifier attach before focus is requested.
    LaunchedEffect(key1 = Unit) {
        awaitFrame()
        requester.safeRequestFocus()
    }

    // Destructuring a MutableState yields its current value and its setter. changePassword is
    // therefore read during composition, and any change to it recomposes the screen to switch
    // branches.
    val (changePassword, setChangePasswordState) = changePasswordState
    Scaffold(topBar = {
        TopAppBar(title = {
            SingleLineTextWithEllipsis("Login Shared Device: ${loginSharedDeviceViewModel.systemConfig.groupName}")
        }, actions = {
            IconButton(onClick = { loginSharedDeviceViewModel.appActions.appToAccounts() }) {
                Icon(Icons.Filled.ManageAccounts, contentDescription = "Manage Accounts")
            }
        })
    }) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .padding(it)
                .verticalScroll(rememberScrollState())
                .fillMaxSize()
        ) {

            OutlinedTextField(
                value = userNameState.value,
                onValueChange = { userNameState.value = it },
                modifier = Modifier
                    .focusRequester(requester),
                label = { Text("UserName") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            // Disabled once change-password mode is on, so the password that will be sent as the
            // current one cannot be edited mid-change.
            MsmPasswordTextField(
                enabled = !changePassword,
                value = passwordState.value,
                onValueChange = { passwordState.value = it },
                labelString = "Password",
                keyboardActions = KeyboardActions(onDone = {
                    loginSharedDevice(
                        loginSharedDeviceViewModel = loginSharedDeviceViewModel,
                        setChangePasswordState = setChangePasswordState,
                        userNameState = userNameState,
                        passwordState = passwordState
                    )
                }),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
            )
            ForgotPassword()
            // Only one of the two branches is in composition at a time, so the change-password
            // fields exist only after the view model has switched modes.
            if (!changePassword) {
                Button(
                    onClick = {
                        loginSharedDevice(
                            loginSharedDeviceViewModel = loginSharedDeviceViewModel,
                            setChangePasswordState = setChangePasswordState,
                            userNameState = userNameState,
                            passwordState = passwordState
                        )
                    },
                    enabled = !changePassword
                ) {
                    Text("Login")
                }
            } else {

                // These states are remembered inside the branch. They are discarded when the
                // branch leaves composition and start empty if change-password mode is entered
                // again.
                val newPasswordState = remember {
                    mutableStateOf("")
                }
                val retypePasswordState = remember {
                    mutableStateOf("")
                }

                val newPasswordRequester = remember {
                    FocusRequester()
                }

                // Runs each time this branch enters composition, moving focus from the username
                // field to the new password field.
                LaunchedEffect(key1 = Unit) {
                    awaitFrame()
                    newPasswordRequester.safeRequestFocus()
                }

                Spacer(modifier = Modifier.height(32.dp))
                // Uses the password complexity rules from systemConfig for the new password. The
                // same rules object gates both submit paths below.
                ComplexityRulesField(
                    modifier = Modifier.focusRequester(newPasswordRequester),
                    complexityRules = loginSharedDeviceViewModel.systemConfig.value.passwordComplexity,
                    value = newPasswordState.value,
                    onValueChange = { newPasswordState.value = it },
                    labelString = stringResource(R.string.new_password),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                )
                MsmPasswordTextField(
                    labelString = stringResource(R.string.retype_password),
                    value = retypePasswordState.value,
                    onValueChange = { retypePasswordState.value = it },
                    keyboardActions =
                    KeyboardActions(onDone = {
                        if (loginSharedDeviceViewModel.systemConfig.value.passwordComplexity.passesRules(newPasswordState.value))
                        loginSharedDeviceNewPassword(
                            loginSharedDeviceViewModel = loginSharedDeviceViewModel,
                            setChangePasswordState = setChangePasswordState,
                            newPasswordState = newPasswordState,
                            retypePasswordState = retypePasswordState,
                            userNameState = userNameState,
                            passwordState = passwordState
                        )
                    }),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
                )
                // Both this button and the Done action call the same helper, so the mismatch
                // dialog behaves the same on either path.
                Button(
                    onClick = {
                        loginSharedDeviceNewPassword(
                            loginSharedDeviceViewModel = loginSharedDeviceViewModel,
                            setChangePasswordState = setChangePasswordState,
                            newPasswordState = newPasswordState,
                            retypePasswordState = retypePasswordState,
                            userNameState = userNameState,
                            passwordState = passwordState
                        )
                    }, enabled = loginSharedDeviceViewModel.systemConfig.value.passwordComplexity.passesRules(
                        newPasswordState.value
                    )
                ) {

                    Text("Change Password")
                }
            }
        }

    }

}
