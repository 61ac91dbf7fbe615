/*
 * Shows the sign-up form, keeps each field in its own remembered string state, and reads the view
 * model's system config to choose which optional fields appear. A derived flag allows submission
 * only when the name and email are non-empty and the password passes its complexity rules. The
 * passcode must also pass its rules when passcode rules exist, and a registration password must be
 * non-empty when the mode is higher security. Every submit path funnels into registerNewUser,
 * which checks that the retyped values match and either opens an error dialog or hands the values
 * to the view model.
 */
package com.tallera.secure70.screens.registration.screens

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
import androidx.compose.runtime.MutableState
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

import com.tallera.common.R
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.enums.RegistrationModes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure70.composables.ComplexityRulesField
import com.tallera.secure70.screens.registration.setupAccount.SetupAccountViewModel

import kotlinx.coroutines.android.awaitFrame

@Composable
fun RegisterNewUserScreen(setupAccountViewModel : SetupAccountViewModel, navigateToExistingUser : () -> Unit) {
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val retypePassword = remember { mutableStateOf("") }
    val passcode = remember { mutableStateOf("") }
    val retypePasscode = remember { mutableStateOf("") }
    val registrationPassword = remember { mutableStateOf("") }
    // Attached to the name field so the launched effect below can move focus there when the screen
    // opens.
    val nameFocusRequester = remember { FocusRequester() }
    val dialogState = remember { MsmDialogState() }
    // Called on every composition, so a dialog set later through setDialog, such as the mismatch
    // errors in registerNewUser, is drawn here.
    dialogState.DialogDisplay()

    // The passcode fields exist only when the passcode complexity has rules, and a value is then
    // required; otherwise both passcode states stay empty.
    val requiresPasscode = setupAccountViewModel.systemConfig.value.passcodeComplexity.hasRules()
    val requiresRegistrationPassword = setupAccountViewModel.systemConfig.value.registrationMode == RegistrationModes.HIGHER_SECURITY

    // derivedStateOf re-evaluates when any state it reads changes, so typing recomputes the flag
    // without extra wiring. Retyped values are not compared here; that happens in registerNewUser.
    // Example: name "A", email "a@b", a password that passes its rules, no passcode rules and a
    // mode other than HIGHER_SECURITY gives true. Switching the mode to HIGHER_SECURITY while the
    // registration password is empty gives false.
    val submitEnabled by remember { derivedStateOf { name.value.isNotEmpty() && email.value.isNotEmpty() && setupAccountViewModel.systemConfig.value.passwordComplexity.passesRules(password.value) && (!requiresPasscode || setupAccountViewModel.systemConfig.value.passcodeComplexity.passesRules(passcode.value)) && (!requiresRegistrationPassword || registrationPassword.value.isNotEmpty()) } }

    // Wait one frame so the field is attached before requesting focus
    LaunchedEffect(Unit) {
        awaitFrame()
        nameFocusRequester.safeRequestFocus()
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Register") }) },
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(48.dp))
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    modifier = Modifier.focusRequester(nameFocusRequester),
                    label = { Text(stringResource(R.string.display_name)) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    singleLine = true
                )
                OutlinedTextField(
                    value = email.value,
                    onValueChange = { email.value = it },
                    label = { Text(stringResource(R.string.email_username)) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    singleLine = true
                )
                // The password field shows its complexity rules; its value feeds the passesRules
                // check in submitEnabled.
                ComplexityRulesField(complexityRules = setupAccountViewModel.systemConfig.value.passwordComplexity, value = password.value, onValueChange = { password.value = it }, labelString = "Create Password", keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next))
                // Which keyboard key this field shows depends on whether later fields follow it.
                MsmPasswordTextField(
                    value = retypePassword.value,
                    onValueChange = { retypePassword.value = it },
                    labelString = stringResource(R.string.retype_password),
                    keyboardActions = if (requiresRegistrationPassword || requiresPasscode) KeyboardActions() else KeyboardActions(onDone = {registerNewUser(dialogState, setupAccountViewModel, password, retypePassword, passcode, retypePasscode, email, registrationPassword, name)}),
                    keyboardOptions = KeyboardOptions(imeAction = if (requiresRegistrationPassword || requiresPasscode) ImeAction.Next else if (submitEnabled) ImeAction.Done else ImeAction.None)
                )
                // The passcode pair is composed only when requiresPasscode is true, so its Done
                // handling matters only in that case.
                if (requiresPasscode) {
                    ComplexityRulesField(complexityRules = setupAccountViewModel.systemConfig.value.passcodeComplexity, value = passcode.value, onValueChange = { passcode.value = it }, labelString = "Create Passcode", keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next))
                    MsmPasswordTextField(
                        value = retypePasscode.value,
                        onValueChange = { retypePasscode.value = it },
                        labelString = stringResource(R.string.retype_passcode),
                        keyboardActions = if (requiresRegistrationPassword) KeyboardActions() else KeyboardActions(onDone = { if (submitEnabled) registerNewUser(dialogState, setupAccountViewModel, password, retypePassword, passcode, retypePasscode, email, registrationPassword, name) }),
                        keyboardOptions = KeyboardOptions(imeAction = if (requiresRegistrationPassword) ImeAction.Next else if (submitEnabled) ImeAction.Done else ImeAction.None)
                    )
                }
                // In higher security mode this field is always last, so it always carries the Done
                // action.
                if (requiresRegistrationPassword) {
                    MsmPasswordTextField(
                        value = registrationPassword.value,
                        onValueChange = { registrationPassword.value = it },
                        labelString = "Registration Password",
                        keyboardActions = KeyboardActions(onDone = { if (submitEnabled) registerNewUser(dialogState, setupAccountViewModel, password, retypePassword, passcode, retypePasscode, email, registrationPassword, name) }),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
                    )
                }
                // The button calls the same helper as the keyboard Done actions and is greyed out
                // until submitEnabled is true.
                Button(
                    onClick = { registerNewUser(dialogState, setupAccountViewModel, password, retypePassword, passcode, retypePasscode, email, registrationPassword, name) },
                    enabled = submitEnabled
                ) {
                    Text("Submit My Information")
                }
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "Already have an account?",
                    color = MaterialTheme.colors.primary
                )
                // Leaves this form through the caller-supplied callback; no field values are
                // passed along.
                OutlinedButton(
                    onClick = { navigateToExistingUser() },
                    border = BorderStroke(1.dp, MaterialTheme.colors.primary)
                ) {
                    Text("Set up")
                }
            }
        }
    )
}

/**
 * The helper takes the MutableState holders, not the strings, so it reads the current field values
 * when it runs. It compares passwords first and passcodes second and opens one error dialog for
 * the first mismatch found. When passcode rules are absent, both passcode values are still "" and
 * the second check passes. Example: password "abc1" with retype "abc2" shows the password error
 * even if the passcodes also differ.
 */
private fun registerNewUser(
    dialogState: MsmDialogState,
    model: SetupAccountViewModel,
    password: MutableState<String>,
    retypePassword: MutableState<String>,
    passcode: MutableState<String>,
    retypePasscode: MutableState<String>,
    email: MutableState<String>,
    registrationPassword: MutableState<String>,
    name: MutableState<String>
) {
    if (password.value != retypePassword.value) {
        dialogState.setDialog(
            "ERROR", "New passwords do not match.", null, DialogButton(text = "Ok") { dialogState.dismiss() }
        )
    } else if (passcode.value != retypePasscode.value) {
        // The Ok button only dismisses the dialog; the field values stay as typed so the user can
        // correct them.
        dialogState.setDialog(
            "ERROR", "New passcodes do not match.", null, DialogButton(text = "Ok") { dialogState.dismiss() }
        )
    } else model.registerNewUser(email.value, password.value, registrationPassword.value, name.value, passcode.value)
}
