/*
 * Shows a settings dialog for setting or changing the passcode, keeping the old, new and retyped
 * values in remembered Compose state. Save is enabled only while the new passcode passes the
 * complexity rules from loginResult and differs from the old one. Saving first checks that the
 * retyped value matches, then hands both passcodes to updatePasscode with success and error
 * callbacks. On success it may switch on biometrics before navigating back. On the first frame,
 * focus goes to the old-passcode field if a passcode exists, otherwise to the new one.
 */
package com.tallera.secure68.screens.settings.dialogs

import android.annotation.SuppressLint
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
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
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
import com.tallera.secure68.R
import com.tallera.secure68.composables.ComplexityRulesField
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.screens.settings.SettingsDialogBase
import kotlinx.coroutines.android.awaitFrame

@SuppressLint("SuspiciousIndentation")
@Composable
fun PasscodeDialog(
    loginResult: State<LoginResult>,
    navigateBack: () -> Unit,
    updatePasscode: (oldPasscode: String, newPasscode: String, onSuccess: () -> Unit, onError: (String) -> Unit) -> Unit,
    turnOnBiometric: Boolean
) {
    // The old-passcode field is drawn only when a passcode already exists, so otherwise this stays
    // empty and an empty string is passed as the old passcode.
    val oldPasscode = remember { mutableStateOf("") }
    val newPasscode = remember { mutableStateOf("") }
    val retypeNewPasscode = remember { mutableStateOf("") }

    val oldPasscodeFocusRequester = remember { FocusRequester() }
    val newPasscodeFocusRequester = remember { FocusRequester() }

    // Holds the text handed to updatePasscode's onError callback. Null hides the red error line
    // below the fields.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    fun setErrorMessage(value: String?) {
        errorMessage.value = value
    }

    val context = LocalContext.current

    val dialogState = remember { MsmDialogState() }
        // Called on every recomposition so that a dialog set through setDialog in doUpdate becomes
        // visible.
        dialogState.DialogDisplay()


    // derivedStateOf re-evaluates only when the states it reads change. For example, old "1234"
    // and new "1234" stays disabled even if the rules pass. With no existing passcode the old
    // value is "", so any rule-passing new value enables Save. The retyped value is not checked
    // here.
    val enabled = remember {
        derivedStateOf {
            loginResult.value.data.configuration.passcodeComplexity.passesRules(newPasscode.value)
                    && newPasscode.value != oldPasscode.value
        }
    }

    // Reached from both the save button and the keyboard Done action on the retype field.
    fun doUpdate() {
        // A mismatch shows a modal error dialog and does not call updatePasscode.
        if (newPasscode.value != retypeNewPasscode.value) {
            dialogState.setDialog("ERROR", "New passcodes do not match.", null,
                DialogButton("Ok") { dialogState.dismiss() })
        } else {
            updatePasscode(oldPasscode.value, newPasscode.value, {
                // Biometrics are switched on only when the caller asked for it and a strong
                // biometric is enrolled on the device; either way the dialog then closes.
                if (turnOnBiometric && hasStrongBiometricEnrolled(context)) {
                    DataAccess.Config().biometricActive = true
                }
                navigateBack()
            }) {
                setErrorMessage(it)
            }
        }
    }

    // Wait one frame so the text fields are attached before requesting focus
    LaunchedEffect(Unit) {
        awaitFrame()
        // LaunchedEffect keyed on Unit runs once, so focus is not moved again on later
        // recompositions.
        if (loginResult.value.data.hasPasscode) {
            oldPasscodeFocusRequester.safeRequestFocus()
        } else {
            newPasscodeFocusRequester.safeRequestFocus()
        }
    }

    SettingsDialogBase(
        title = "Edit ${stringResource(R.string.passcode_uppercase)}",
        saveButtonAction = { doUpdate() },
        saveEnabled = enabled.value
    ) {
        if (loginResult.value.data.hasPasscode) {
            MsmPasswordTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(oldPasscodeFocusRequester),
                value = oldPasscode.value,
                labelString = "Old passcode",
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                onValueChange = { oldPasscode.value = it }
            )
        }
        // This space is kept even when the old-passcode field is hidden.
        Spacer(Modifier.size(8.dp))

        // The same complexity rules object drives both this field and the enabled check, so its
        // feedback and the Save state come from one source.
        ComplexityRulesField(
            modifier = Modifier
                .focusRequester(newPasscodeFocusRequester)
                .fillMaxWidth(),
            complexityRules = loginResult.value.data.configuration.passcodeComplexity,
            value = newPasscode.value,
            labelString = "New passcode",
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next), onValueChange = {
            newPasscode.value = it

        })
        MsmPasswordTextField(
            modifier = Modifier.fillMaxWidth(),
            value = retypeNewPasscode.value,
            labelString = stringResource(R.string.retype_new_passcode),
            keyboardOptions = KeyboardOptions(imeAction = if (enabled.value) ImeAction.Done else ImeAction.None),
            keyboardActions = KeyboardActions(onDone = { doUpdate() }), onValueChange = {
            retypeNewPasscode.value = it
        })
        ForgotPasscode()


            // Nothing is shown until an update attempt has failed.
            errorMessage.value?.let {
                Text(it, color = Color.Red)
            }
            // Mirrors the inequality part of the enabled check, but only once a new value has been
            // typed. With no existing passcode, the old value is "", so this warning cannot
            // appear.
            if(newPasscode.value.isNotEmpty() && oldPasscode.value == newPasscode.value) {
                Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.Error,
                        "error",
                        tint = Color.Red
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        "You cannot reuse an old passcode. Please enter a new passcode.",
                        color = Color.Red,
                        textAlign = TextAlign.Center
                    )
                }

            }
        }
    }
