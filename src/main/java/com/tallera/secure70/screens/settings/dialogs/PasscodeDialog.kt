/*
 * Shows a dialog for changing the passcode: an old-passcode field only when the login result says
 * one exists, then a new passcode and a retype. Each entry lives in remembered Compose state, and
 * a derived flag gates both the Save button and the keyboard's Done action. Both routes call
 * doUpdate, which checks that the two new entries match and then passes the old and new values to
 * the caller's updatePasscode. That call gets a success callback, which may turn on biometrics
 * before navigating back, and an error setter whose message shows in red under the fields.
 */
package com.tallera.secure70.screens.settings.dialogs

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
import com.tallera.common.R
import com.tallera.common.composables.ForgotPasscode
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.hasStrongBiometricEnrolled
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure70.composables.ComplexityRulesField
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.screens.settings.SettingsDialogBase
import kotlinx.coroutines.android.awaitFrame

@Composable
fun PasscodeDialog(
	loginResult: State<LoginResult>,
	navigateBack: () -> Unit,
	updatePasscode: (String, String, () -> Unit, (String) -> Unit) -> Unit,
	turnOnBiometric: Boolean,
) {
	val oldPasscode = remember {
		mutableStateOf("")
	}
	val newPasscode = remember {
		mutableStateOf("")
	}
	val retypeNewPasscode = remember {
		mutableStateOf("")
	}

	val oldPasscodeFocusRequester = remember { FocusRequester() }
	val newPasscodeFocusRequester = remember { FocusRequester() }

	val errorMessage = remember {
		mutableStateOf<String?>(null)
	}

	// Keyed on the errorMessage state object, so the same lambda is kept across recompositions;
	// doUpdate hands it to updatePasscode as the failure callback.
	val setErrorMessage: (String) -> Unit = remember(errorMessage) { { errorMessage.value = it } }
	val context = LocalContext.current
	val dialogState = remember { MsmDialogState() }
	// Runs on every composition, so a dialog that doUpdate sets on dialogState, such as the
	// mismatch error, appears here.
	dialogState.DialogDisplay()

	// Recomputed only when the new entry, the old entry or the login result changes. The new
	// passcode must pass the configured complexity rules and must differ from the old entry. For
	// example, old "1234" and new "1234" gives false. With no old field shown, the old entry stays
	// "", so only an empty new passcode fails that second test.
	val enabled by remember {
		derivedStateOf {
			val field = newPasscode.value
			val complexity = loginResult.value.configuration.passcodeComplexity
			val complyWithRules = complexity.passesRules(field)
			val notEmpty = field != oldPasscode.value
			 complyWithRules && notEmpty
		}
	}
	// Runs once after the first composition and waits one frame so the fields exist before focus
	// is requested. It focuses the old field when a passcode exists, otherwise the new one.
	LaunchedEffect(Unit) {
		awaitFrame()
		if (loginResult.value.hasPasscode) {
			oldPasscodeFocusRequester.safeRequestFocus()
		} else {
			newPasscodeFocusRequester.safeRequestFocus()
		}
	}

	SettingsDialogBase(title = "Edit " + stringResource(R.string.passcode_uppercase),
			saveButtonAction = {
				doUpdate(dialogState, updatePasscode, newPasscode, retypeNewPasscode, oldPasscode, turnOnBiometric, context, navigateBack, setErrorMessage)
			},
			saveEnabled = enabled) {

		// When this field is hidden, oldPasscode keeps its initial "" and doUpdate sends that as
		// the old value.
		if (loginResult.value.hasPasscode) {
			MsmPasswordTextField(
					modifier = Modifier
							.fillMaxWidth()
							.focusRequester(oldPasscodeFocusRequester),
					value = oldPasscode.value,
					onValueChange = { oldPasscode.value = it },
					labelString = "Old passcode",
					keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next))
		}
		Spacer(modifier = Modifier.size(8.dp))
		ComplexityRulesField(
				modifier = Modifier
						.focusRequester(newPasscodeFocusRequester)
						.fillMaxWidth(),
				value = newPasscode.value,
				onValueChange = { newPasscode.value = it },
				complexityRules = loginResult.value.configuration.passcodeComplexity,
				labelString = "New passcode",
				keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next))
		MsmPasswordTextField(
				modifier = Modifier.fillMaxWidth(),
				value = retypeNewPasscode.value,
				onValueChange = { retypeNewPasscode.value = it },
				labelString = stringResource(id = R.string.retype_new_passcode),
				keyboardOptions = KeyboardOptions(imeAction = if (enabled) {
					ImeAction.Done
				} else {
					ImeAction.None
				}),
				keyboardActions = KeyboardActions(
						onDone = { doUpdate(dialogState, updatePasscode, newPasscode, retypeNewPasscode, oldPasscode, turnOnBiometric, context, navigateBack, setErrorMessage) }
				)
		)
		ForgotPasscode()
		errorMessage.value?.also { msg->
			Text(text = msg, color = Color.Red) }

		// Appears once the new entry is non-empty and equals the old entry. This is the same case
		// that makes the second test in the enabled flag fail.
		if (newPasscode.value.isNotEmpty() && oldPasscode.value == newPasscode.value) {
			Row (
					verticalAlignment = Alignment.CenterVertically,
					horizontalArrangement = Arrangement.Center
			) {
				Icon(Icons.Default.Error, "error", tint = Color.Red)
				Spacer(modifier = Modifier.width(8.dp))
				Text(
						text = "You cannot reuse an old passcode. Please enter a new passcode.",
						color = Color.Red,
						textAlign = TextAlign.Center
				)
			}
		}
	}
}

/**
 * Shared by the Save button and the keyboard's Done action. If the entries don't match, it shows
 * an error dialog whose Ok button only dismisses it, and updatePasscode is not called.
 */
private fun doUpdate(dialogState: MsmDialogState,
					 updatePasscode: (String, String, () -> Unit, (String) -> Unit) -> Unit,
					 newPasscode: MutableState<String>,
					 retypeNewPasscode: MutableState<String>,
					 oldPasscode: MutableState<String>,
					 turnOnBiometric: Boolean,
					 context: Context,
					 navigateBack: () -> Unit,
					 setErrorMessage: (String) -> Unit) {
	if (newPasscode.value != retypeNewPasscode.value) {
		dialogState.setDialog("ERROR", "New passcodes do not match.", null, DialogButton("Ok") { dialogState.dismiss() } )
	} else {
		updatePasscode.invoke(oldPasscode.value, newPasscode.value, {
			// if enabled biometrics and the user's phone supports it, enable it.
			if (turnOnBiometric && hasStrongBiometricEnrolled(context)) {
				DataAccess.Config().biometricActive = true
			}
			navigateBack.invoke()
		}, setErrorMessage)
	}
}
