/*
 * Shows a Compose dialog for setting or changing the passcode, holding the old, new and retyped
 * values, two focus requesters and an error message as remembered state. Save is enabled only
 * while the new passcode passes the configured complexity rules and differs from the old one. The
 * Save button and the keyboard Done action both call doUpdate. doUpdate checks that the retyped
 * value matches, then hands off to updatePasscode. updatePasscode gets a completion callback that
 * may turn on biometrics and then navigates back.
 */
package com.tallera.secure67.screens.settings.dialogs

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.ForgotPasscode
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.hasStrongBiometricEnrolled
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure67.R
import com.tallera.secure67.composables.ComplexityRulesField
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.screens.settings.SettingsDialogBase
import kotlinx.coroutines.android.awaitFrame

/**
 * updatePasscode is given the old and new values plus two callbacks: onComplete, which finishes
 * the dialog, and setErrorMessage, which shows a failure text under the fields.
 */
@Composable
fun PasscodeDialog(
    loginResult: State<LoginResult>,
    navigateBack: () -> Unit,
    updatePasscode: (oldPasscode: String, newPasscode: String, onComplete: () -> Unit, setErrorMessage: (String) -> Unit) -> Unit,
    turnOnBiometric: Boolean
) {

    // These are kept as MutableState objects rather than delegated values so doUpdate can read
    // their current contents when it is invoked.
    val oldPasscode = remember { mutableStateOf("") }
    val newPasscode = remember { mutableStateOf("") }
    val retypeNewPasscode = remember { mutableStateOf("") }
    val oldPasscodeFocusRequester = remember { FocusRequester() }
    val newPasscodeFocusRequester = remember { FocusRequester() }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // The lambda is remembered against errorMessage, so the same instance is passed on every
    // recomposition. A null errorMessage means no error text is drawn.
    val setErrorMessage = remember(errorMessage) { { message: String -> errorMessage.value = message } }

    val context = LocalContext.current


    // DialogDisplay is called on every composition so that a dialog set through setDialog in
    // doUpdate, such as the mismatch error, appears.
    val dialogState = remember { MsmDialogState() }
    dialogState.DialogDisplay()

    // derivedStateOf recomputes whenever loginResult or either passcode changes. For example, with
    // old "1234" and new "1234", the result is false even if the rules pass. The retyped value is
    // not part of this check; a mismatch is caught in doUpdate instead.
    val enabled by remember {
        derivedStateOf {
            loginResult.value.data.configuration.passcodeComplexity.passesRules(newPasscode.value) && newPasscode.value != oldPasscode.value
        }
    }


    // Keyed on Unit, so it runs once when the dialog enters composition. awaitFrame lets the
    // fields and their focusRequester modifiers attach before focus is requested.
    LaunchedEffect(Unit) {
        awaitFrame()
        // The old field exists only when hasPasscode is true, so otherwise focus goes straight to
        // the new field.
        if (loginResult.value.data.hasPasscode) {
            oldPasscodeFocusRequester.safeRequestFocus()
        } else {
            newPasscodeFocusRequester.safeRequestFocus()
        }
    }

    SettingsDialogBase(
        title = "Edit ${stringResource(R.string.passcode_uppercase)}",
        saveButtonAction = {
            doUpdate(
                dialogState,
                updatePasscode,
                newPasscode,
                retypeNewPasscode,
                oldPasscode,
                turnOnBiometric,
                context,
                navigateBack,
                setErrorMessage
            )
        },
        saveEnabled = enabled
    ) {
        // Without an existing passcode this field is not composed, and oldPasscode stays empty
        // when it is sent to updatePasscode.
        if (loginResult.value.data.hasPasscode) {

            MsmPasswordTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(oldPasscodeFocusRequester),
                value = oldPasscode.value,
                onValueChange = {
                    oldPasscode.value = it
                },
                labelString = "Old passcode",
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
            )

        }

        Spacer(Modifier.size(8.dp))

        // This field receives the same complexity rules object that drives enabled.
        ComplexityRulesField(
            modifier = Modifier
                .focusRequester(newPasscodeFocusRequester)
                .fillMaxWidth(),
            complexityRules = loginResult.value.data.configuration.passcodeComplexity,
            value = newPasscode.value,
            onValueChange = {
                newPasscode.value = it
            },
            labelString = "New passcode",
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
        )

        // The Done action repeats the Save button's call. The IME action is set to Done only while
        // enabled is true.
        MsmPasswordTextField(
            modifier = Modifier
                .fillMaxWidth(),
            value = retypeNewPasscode.value,
            onValueChange = {
                retypeNewPasscode.value = it
            },
            labelString = stringResource(id = R.string.retype_new_passcode),
            keyboardActions = KeyboardActions(onDone = {
                doUpdate(
                    dialogState,
                    updatePasscode,
                    newPasscode,
                    retypeNewPasscode,
                    oldPasscode,
                    turnOnBiometric,
                    context,
                    navigateBack,
                    setErrorMessage
                )
            }),
            keyboardOptions = KeyboardOptions(imeAction = if (enabled) ImeAction.Done else ImeAction.None)
        )


        ForgotPasscode()

        // Any text passed to setErrorMessage by updatePasscode is shown here in red.
        errorMessage.value?.let {
            Text(it, color = Color.Red)
        }

        //warn on repeat values
        if (newPasscode.value.isNotEmpty() && oldPasscode.value == newPasscode.value) {
            // The warning appears when the new value is non-empty and equals the old one, for
            // example both "5678". In that case enabled is already false, so this explains why
            // Save is off.
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Icon(Icons.Default.Error, contentDescription = "error", tint = Color.Red)
                Spacer(Modifier.width(8.dp))
                Text(
                    "You cannot reuse an old passcode. Please enter a new passcode.",
                    color = Color.Red,
                    textAlign = TextAlign.Center
                )
            }
        }

    }
}

/**
 * Reads the current state values at call time, so it sees whatever the fields hold when Save or
 * Done fires.
 */
private fun doUpdate(
    dialogState: MsmDialogState,
    updatePasscode: (oldPasscode: String, newPasscode: String, onComplete: () -> Unit, setErrorMessage: (String) -> Unit) -> Unit,
    newPasscode: MutableState<String>,
    retypeNewPasscode: MutableState<String>,
    oldPasscode: MutableState<String>,
    turnOnBiometric: Boolean,
    context: Context,
    navigateBack: () -> Unit,
    setErrorMessage: (String) -> Unit
) {
    // On a mismatch, only the modal error is shown, and updatePasscode is not called.
    if (newPasscode.value != retypeNewPasscode.value) {
        dialogState.setDialog(
            "ERROR",
            "New passcodes do not match.",
            null,
            DialogButton(text = "Ok", onClick = { dialogState.dismiss() }))
    } else {
        updatePasscode(
            oldPasscode.value, newPasscode.value,
            {
                // This runs only when updatePasscode invokes onComplete. The biometric flag is
                // written only if turnOnBiometric is true and a strong biometric is enrolled;
                // navigateBack runs in every case.
                if (turnOnBiometric) {
                    if (hasStrongBiometricEnrolled(context)) {
                        DataAccess.Config().biometricActive = true
                    }
                }
                navigateBack()
            },
            setErrorMessage
        )
    }
}
