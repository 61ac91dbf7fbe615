/*
 * Renders the form for registering a new account, with each field's text held in remembered state
 * and the submit button enabled only when the view model's system config rules and mode-specific
 * requirements are met. Two flags read from that config decide which fields appear: passcode
 * fields only when passcode complexity has rules, and a registration password only in
 * HIGHER_SECURITY mode. Every submit path, whether the button or a keyboard Done action, calls
 * registerNewUser. That function checks that each retyped value matches, shows an error dialog on
 * a mismatch, and otherwise hands the values and the navigation callback to the view model.
 */
package com.tallera.secure67.screens.registration.screens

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

import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.enums.RegistrationModes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure67.R
import com.tallera.secure67.composables.ComplexityRulesField
import com.tallera.secure67.screens.registration.setupAccount.SetupAccountViewModel

import kotlinx.coroutines.android.awaitFrame

/**
 * Composable entry point. navigateToExistingUser is called only by the outlined button at the
 * bottom, and navigateToEnterPasscode is only passed on to the view model through registerNewUser.
 */
@Composable
fun RegisterNewUserScreen(
    setupAccountViewModel: SetupAccountViewModel,
    navigateToExistingUser: () -> Unit,
    navigateToEnterPasscode: (String) -> Unit,
) {
    // Each field keeps its text in a remembered MutableState that survives recomposition. The
    // state objects themselves, not their values, go to registerNewUser, so it reads whatever was
    // typed at the moment of submission.
    val displayName = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val retypePassword = remember { mutableStateOf("") }
    val passcode = remember { mutableStateOf("") }
    val retypePasscode = remember { mutableStateOf("") }
    // Stays empty unless the registration password field is shown, and it is sent to the view
    // model either way.
    val registerPassword = remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    val alertDialog = remember { MsmDialogState() }

    // The dialog is composed here, outside the Scaffold. registerNewUser only calls setDialog on
    // this same remembered state object.
    alertDialog.DialogDisplay()

    // Both flags are read from the config on every recomposition as plain values, not state.
    val hasPasscodeRules = setupAccountViewModel.systemConfig.data.value.passcodeComplexity.hasRules()
    val requiresRegistrationPassword = setupAccountViewModel.systemConfig.data.value.registrationMode == RegistrationModes.HIGHER_SECURITY
    // The remember keys rebuild the derived state whenever either flag changes, because the
    // derivedStateOf lambda captures the flags as plain values. Retyped fields are not checked
    // here, so mismatches surface only at submit. Example: with no passcode rules and no
    // registration password required, display name "Ann", username "ann" and a password that
    // passes the rules enable submit, even though the passcode is still empty.
    val submitEnabled by remember(hasPasscodeRules, requiresRegistrationPassword) {
        derivedStateOf {
            displayName.value.isNotEmpty() &&
                    username.value.isNotEmpty() &&
                    setupAccountViewModel.systemConfig.data.value.passwordComplexity.passesRules(password.value) &&
                    (!hasPasscodeRules || setupAccountViewModel.systemConfig.data.value.passcodeComplexity.passesRules(passcode.value)) &&
                    (!requiresRegistrationPassword || registerPassword.value.isNotEmpty())
        }
    }

    // awaitFrame lets the first frame finish before focus is requested, so the display name
    // field's focusRequester is attached by then.
    LaunchedEffect(Unit) {
        awaitFrame()
        focusRequester.safeRequestFocus()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "Register New User") }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(48.dp))
            // Receives initial focus through focusRequester.
            OutlinedTextField(
                modifier = Modifier.focusRequester(focusRequester),
                value = displayName.value,
                onValueChange = { displayName.value = it },
                label = {
                    Text(
                        text = stringResource(R.string.display_name),
                    )
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
            )
            OutlinedTextField(
                value = username.value,
                onValueChange = { username.value = it },
                label = {
                    Text(
                        text = stringResource(R.string.username),
                    )
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
            )
            // Shows the password together with the config's password complexity rules. These are
            // the same rules that submitEnabled checks with passesRules.
            ComplexityRulesField(
                value = password.value,
                onValueChange = { password.value = it },
                complexityRules = setupAccountViewModel.systemConfig.data.value.passwordComplexity,
                labelString = "Create Password",
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
            )
            // Retype password field. Its Done action submits only when it is the last field on the
            // form, that is, with no passcode fields and no registration password.
            MsmPasswordTextField(
                value = retypePassword.value,
                onValueChange = { retypePassword.value = it },
                labelString = stringResource(R.string.retype_password),
                keyboardActions = if (requiresRegistrationPassword || hasPasscodeRules) {
                    // Later fields follow, so no custom action is set and the key only moves on.
                    KeyboardActions()
                } else {
                    // This branch is reached only when this field is last. The Done key itself
                    // appears only while submitEnabled holds, so this onDone does not check
                    // submitEnabled again.
                    KeyboardActions(onDone = { registerNewUser(
                        alertDialog = alertDialog,
                        model = setupAccountViewModel,
                        navigateToEnterPasscode = navigateToEnterPasscode,
                        password = password,
                        retypedPassword = retypePassword,
                        passcode = passcode,
                        retypedPasscode = retypePasscode,
                        username = username,
                        registrationPassword = registerPassword,
                        displayName = displayName,
                    ) })
                },
                keyboardOptions = KeyboardOptions(imeAction = when {
                    // The order of branches matters. Next wins whenever more fields follow, even
                    // if the form is already valid, and Done appears only once the form is
                    // complete.
                    requiresRegistrationPassword || hasPasscodeRules -> ImeAction.Next
                    submitEnabled -> ImeAction.Done
                    else -> ImeAction.None
                }),
            )
            // Passcode fields appear only when the config defines passcode rules. Otherwise both
            // passcode states stay empty, which still counts as a match in registerNewUser.
            if (hasPasscodeRules) {
                ComplexityRulesField(
                    value = passcode.value,
                    onValueChange = { passcode.value = it },
                    complexityRules = setupAccountViewModel.systemConfig.data.value.passcodeComplexity,
                    labelString = "Create Passcode",
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                )
                MsmPasswordTextField(
                    value = retypePasscode.value,
                    onValueChange = { retypePasscode.value = it },
                    labelString = stringResource(R.string.retype_passcode),
                    keyboardActions = if (requiresRegistrationPassword) {
                        KeyboardActions()
                    } else {
                        // Submits only while submitEnabled holds, so a press of Done on an invalid
                        // form does nothing.
                        KeyboardActions(onDone = { if (submitEnabled) registerNewUser(
                            alertDialog = alertDialog,
                            model = setupAccountViewModel,
                            navigateToEnterPasscode = navigateToEnterPasscode,
                            password = password,
                            retypedPassword = retypePassword,
                            passcode = passcode,
                            retypedPasscode = retypePasscode,
                            username = username,
                            registrationPassword = registerPassword,
                            displayName = displayName,
                        ) })
                    },
                    keyboardOptions = KeyboardOptions(imeAction = when {
                        // Next when the registration password field follows, otherwise Done or
                        // None as for the retype password field above.
                        requiresRegistrationPassword -> ImeAction.Next
                        submitEnabled -> ImeAction.Done
                        else -> ImeAction.None
                    }),
                )
            }
            // Only HIGHER_SECURITY mode asks for a registration password. This is always the last
            // field, so its Done action submits whenever submitEnabled holds.
            if (requiresRegistrationPassword) {
                // The Done key is always shown here, so the submitEnabled guard below is what
                // blocks submitting an incomplete form.
                MsmPasswordTextField(
                    value = registerPassword.value,
                    onValueChange = { registerPassword.value = it },
                    labelString = "Registration Password",
                    keyboardActions = KeyboardActions(onDone = {
                        if (submitEnabled) registerNewUser(
                            alertDialog = alertDialog,
                            model = setupAccountViewModel,
                            navigateToEnterPasscode = navigateToEnterPasscode,
                            password = password,
                            retypedPassword = retypePassword,
                            passcode = passcode,
                            retypedPasscode = retypePasscode,
                            username = username,
                            registrationPassword = registerPassword,
                            displayName = displayName,
                        )
                    }),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                )
            }
            // Enabled by submitEnabled. A click still goes through registerNewUser's match checks
            // before anything reaches the view model.
            Button(
                onClick = {
                    registerNewUser(
                        alertDialog = alertDialog,
                        model = setupAccountViewModel,
                        navigateToEnterPasscode = navigateToEnterPasscode,
                        password = password,
                        retypedPassword = retypePassword,
                        passcode = passcode,
                        retypedPasscode = retypePasscode,
                        username = username,
                        registrationPassword = registerPassword,
                        displayName = displayName,
                    )
                },
                enabled = submitEnabled,
            )
            {
                Text(
                    text = stringResource(R.string.setup_fab_hint),
                )
            }
            Spacer(Modifier.height(16.dp))
            Text(
                text = "Already have an account?",
                color = MaterialTheme.colors.primary
            )
            // Goes to the existing user flow without reading or clearing any field of this form.
            OutlinedButton(
                border = BorderStroke(
                    width = 1.dp,
                    color = MaterialTheme.colors.primary,
                ),
                onClick = {
                    navigateToExistingUser()
                }
            ) {
                Text(
                    text = stringResource(R.string.existing_user_subtitle),
                )
            }
        }
    }
}

/**
 * Checks the retyped password first and then the retyped passcode, so at most one error dialog is
 * set per call. Example: password "abc1" retyped as "abc2" shows "New passwords do not match." and
 * the passcode check is skipped. The dialog's Ok button only dismisses it, and the fields are left
 * as typed.
 */
private fun registerNewUser(
    alertDialog: MsmDialogState,
    model: SetupAccountViewModel,
    navigateToEnterPasscode: (String) -> Unit,
    password: MutableState<String>,
    retypedPassword: MutableState<String>,
    passcode: MutableState<String>,
    retypedPasscode: MutableState<String>,
    username: MutableState<String>,
    registrationPassword: MutableState<String>,
    displayName: MutableState<String>,
) {
    if (password.value != retypedPassword.value) {
        alertDialog.setDialog(
            title = "ERROR",
            text = "New passwords do not match.",
            button = DialogButton(
                text = "Ok",
                onClick = { alertDialog.dismiss() },
            ),
        )
    } else if (passcode.value != retypedPasscode.value) {
        // When no passcode fields are shown, passcode and retypedPasscode are both empty, so this
        // branch is not taken.
        alertDialog.setDialog(
            title = "ERROR",
            text = "New passcodes do not match.",
            button = DialogButton(
                text = "Ok",
                onClick = { alertDialog.dismiss() },
            ),
        )
    } else {
        // Passes the raw current values. Retyped values are not forwarded, and the navigation
        // callback goes to the view model instead of being called here.
        model.registerNewUser(
            username = username.value,
            password = password.value,
            registerPassword = registrationPassword.value,
            displayName = displayName.value,
            passcode = passcode.value,
            navigateToEnterPasscode = navigateToEnterPasscode,
        )
    }
}
