/*
 * Shows a dialog where a user enters a phone number to register a shared device through SSO. The
 * typed number lives in local remembered state. Pressing the keyboard's Done key or the Submit
 * button both pass it, with the session token given to the screen, to the view model's
 * shared-device registration call.
 */
package com.tallera.secure68.screens.registration.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.MsmGenericDialogContent
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure68.R
import com.tallera.secure68.screens.registration.setupAccount.SetupAccountViewModel
import kotlinx.coroutines.android.awaitFrame

@Composable
fun SharedDeviceSsoPhoneNumberScreen(
    setupAccountViewModel: SetupAccountViewModel,
    sessionToken: String,
) {
    // Kept in remember so the typed text survives recomposition; it starts empty, and submit
    // passes whatever it holds, including an empty string, without checking it.
    val phoneNumber = remember {
        mutableStateOf("")
    }
    // The same FocusRequester must persist across recompositions because it is attached to the
    // text field's modifier and requested from the effect below.
    val focusRequester = remember {
        FocusRequester()
    }
    // Keyed on Unit, the effect runs once when the screen enters composition, so focus is
    // requested only on first display and not on each recomposition.
    LaunchedEffect(Unit) {
        // Wait one frame so the text field is attached before requesting focus
        awaitFrame()
        focusRequester.safeRequestFocus()
    }
    // Shared by the Done action and the button so both send the same arguments; it reads
    // phoneNumber.value at call time, so the latest typed text is used.
    fun submit() {
        setupAccountViewModel.registerSSOSharedDevice(phoneNumber.value, sessionToken)
    }
    MsmGenericDialogContent {
        Column(
            modifier = Modifier.padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceEvenly
        ) {
            OutlinedTextField(
                value = phoneNumber.value,
                onValueChange = {
                    phoneNumber.value = it
                },
                modifier = Modifier
                    .focusRequester(focusRequester),
                label = {
                    Text(text = stringResource(R.string.enter_your_phone_number))
                },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        submit()
                    }
                ),
                singleLine = true
            )
            Button(
                onClick = {
                    submit()
                },
                content = {
                    Text(text = stringResource(R.string.submit))
                }
            )
        }
    }
}
