/*
 * Renders the new-user registration form and holds each field's text in remembered Compose state.
 * The system config decides whether the passcode fields and the registration-password field
 * appear. A derived flag gates submission on non-empty name fields and the configured complexity
 * rules. On submit, registerNewUser first checks that each retyped value matches and shows an
 * error dialog if one does not. Otherwise it hands the values and the navigateToEnterPasscode
 * callback to the view model.
 */
package com.tallera.secure68.screens.registration.screens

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
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.enums.RegistrationModes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure68.R
import com.tallera.secure68.composables.ComplexityRulesField
import com.tallera.secure68.screens.registration.setupAccount.SetupAccountViewModel

import kotlinx.coroutines.android.awaitFrame

@Composable
fun RegisterNewUserScreen(setupAccountViewModel: SetupAccountViewModel,
                          navigateToExistingUser: () -> Unit,
                          navigateToEnterPasscode: (String) -> Unit) {

    // Each value is kept with remember, not rememberSaveable, so it survives recomposition but is
    // reset when the composable leaves the composition or the activity is recreated.
    val displayNameState = remember { mutableStateOf("") }
    val usernameState = remember { mutableStateOf("") }
    val passwordState = remember { mutableStateOf("") }
    val retypePasswordState = remember { mutableStateOf("") }
    // When the config has no passcode rules, the passcode fields are never shown, so this and
    // retypePasscodeState both stay empty and the passcode match check in registerNewUser passes.
    val passcodeState = remember { mutableStateOf("") }
    val retypePasscodeState = remember { mutableStateOf("") }
    val registerPasswordState = remember { mutableStateOf("") }
    // The dialog is drawn by the DialogDisplay call below on every composition, so a dialog set
    // from registerNewUser appears on the next recomposition.
    val dialogState = remember { MsmDialogState() }
    // Despite its name, this requester is attached to the display-name field, which therefore
    // receives initial focus.
    val passwordFocusRequester = remember { FocusRequester() }

    dialogState.DialogDisplay()

    // These flags are read from the config's current value during composition and decide which
    // optional fields are rendered and which IME action each field uses.
    val hasPasscodeRules = setupAccountViewModel.systemConfig.data.value.passcodeComplexity.hasRules()
    val requiresRegistrationPassword = setupAccountViewModel.systemConfig.data.value.registrationMode == RegistrationModes.HIGHER_SECURITY

    // The flags are remember keys, so the derived state is rebuilt if the config changes. The
    // derivedStateOf block re-evaluates as the field states it reads change. For example, a name
    // "A", a username "b" and a password passing the rules give true with no passcode rules and no
    // HIGHER_SECURITY mode. Switching to HIGHER_SECURITY with an empty registration password gives
    // false.
    val submitEnabled = remember(hasPasscodeRules, requiresRegistrationPassword) {
        derivedStateOf {
            // Retyped values are not checked here. A mismatch only surfaces as a dialog when
            // registerNewUser runs.
            displayNameState.value.isNotEmpty()
                    && usernameState.value.isNotEmpty()
                    && setupAccountViewModel.systemConfig.data.value.passwordComplexity.passesRules(passwordState.value)
                    && (!hasPasscodeRules
                        || setupAccountViewModel.systemConfig.data.value.passcodeComplexity.passesRules(passcodeState.value)
                    )
                    && (!requiresRegistrationPassword || registerPasswordState.value.isNotEmpty())
        }
    }

    // The checks run in order. If both the password and the passcode mismatch, only the password
    // dialog is shown. Fixing it and submitting again then reports the passcode.
    fun registerNewUser() {
        when {
            passwordState.value != retypePasswordState.value -> {
                dialogState.setDialog(
                    "ERROR",
                    "New passwords do not match.",
                    null,
                    DialogButton("Ok") { dialogState.dismiss() }
                )
            }
            // The comparison holds even when the passcode fields are hidden, because both values
            // stay empty.
            passcodeState.value != retypePasscodeState.value -> {
                dialogState.setDialog(
                    "ERROR",
                    "New passcodes do not match.",
                    null,
                    DialogButton("Ok") { dialogState.dismiss() }
                )
            }
            else -> {
                // The registration password is passed as-is. When that field is not shown it is
                // the empty string. Navigation to the passcode screen is left to the view model
                // through the forwarded callback.
                setupAccountViewModel.registerNewUser(username = usernameState.value,
                    password = passwordState.value,
                    registerPassword = registerPasswordState.value,
                    displayName = displayNameState.value,
                    passcode = passcodeState.value,
                    navigateToEnterPasscode = navigateToEnterPasscode
                )
            }
        }
    }

    // The Unit key makes this run once per entry into the composition. awaitFrame lets the first
    // frame lay out the field carrying the focus requester before focus is requested.
    LaunchedEffect(Unit) {
        awaitFrame()
        passwordFocusRequester.safeRequestFocus()
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Register") })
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
                // Next on the keyboard moves focus to the following field. No keyboard action
                // submits from here.
                OutlinedTextField(
                    modifier = Modifier.focusRequester(passwordFocusRequester),
                    value = displayNameState.value,
                    onValueChange = { displayNameState.value = it },
                    singleLine = true,
                    label = { Text("Create Display Name") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                )
                OutlinedTextField(
                    value = usernameState.value,
                    onValueChange = { usernameState.value = it },
                    singleLine = true,
                    label = { Text("Create Username") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next))
                // The password field is drawn with the configured password complexity rules, the
                // same rules submitEnabled checks.
                ComplexityRulesField(
                    complexityRules = setupAccountViewModel.systemConfig.data.value.passwordComplexity,
                    value = passwordState.value,
                    onValueChange = { passwordState.value = it },
                    labelString = "Create Password",
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next))
                // The IME action depends on whether fields follow. If the passcode or
                // registration-password fields are shown, Next moves on. Otherwise this is the
                // last field, and it shows Done while submitEnabled is true and None while it is
                // false.
                MsmPasswordTextField(
                    value = retypePasswordState.value,
                    onValueChange = { retypePasswordState.value = it },
                    labelString = stringResource(R.string.retype_password),
                    keyboardActions =
                        if (requiresRegistrationPassword || hasPasscodeRules) KeyboardActions.Default
                        else KeyboardActions(onDone = { registerNewUser() }),
                    keyboardOptions = KeyboardOptions(imeAction =
                        if (requiresRegistrationPassword || hasPasscodeRules) ImeAction.Next
                        else if (submitEnabled.value) ImeAction.Done
                        else ImeAction.None
                ))
                // The passcode pair appears only when the config defines passcode rules, matching
                // the hasPasscodeRules term in submitEnabled.
                if (hasPasscodeRules) {
                    ComplexityRulesField(
                        complexityRules = setupAccountViewModel.systemConfig.data.value.passcodeComplexity,
                        value = passcodeState.value,
                        onValueChange = { passcodeState.value = it },
                        labelString = "Create Passcode",
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next))
                    // This field ends the form unless a registration password is required. In that
                    // case it offers Done, and its onDone submits only when submitEnabled is true.
                    MsmPasswordTextField(
                        value = retypePasscodeState.value,
                        onValueChange = { retypePasscodeState.value = it },
                        labelString = stringResource(R.string.retype_passcode),
                        keyboardActions =
                            if (requiresRegistrationPassword) KeyboardActions.Default
                            else KeyboardActions(onDone = { if (submitEnabled.value) registerNewUser() }),
                        keyboardOptions = KeyboardOptions(imeAction =
                            if (requiresRegistrationPassword) ImeAction.Next
                            else if (submitEnabled.value) ImeAction.Done
                            else ImeAction.None
                        ))
                }
                if (requiresRegistrationPassword) {
                    // When shown, this is always the last field, so Done submits when the form can
                    // be submitted.
                    MsmPasswordTextField(
                        value = registerPasswordState.value,
                        onValueChange = { registerPasswordState.value = it },
                        labelString = "Registration Password",
                        keyboardActions = KeyboardActions(onDone = { if (submitEnabled.value) registerNewUser() }),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
                    )

                }
                // SUBMIT BUTTON
                Button(
                    onClick = { registerNewUser() },
                    enabled = submitEnabled.value,
                ) {
                    // The Submit button is enabled from submitEnabled, so tapping it always passes
                    // the emptiness and complexity checks before registerNewUser compares the
                    // retyped values.
                    Text("Submit")
                }
                // NAVIGATE TO LOGIN
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "Already have an account?",
                    color = MaterialTheme.colors.primary,
                )
                // Tapping Login calls navigateToExistingUser, leaving the typed values in this
                // screen's remembered state.
                OutlinedButton(
                    content = { Text("Login") },
                    onClick = { navigateToExistingUser() },
                    border = BorderStroke(1.dp, MaterialTheme.colors.primary)
                )
            }
        }
    )
}
