/*
 * Renders a dialog in which the user types a phone number and submits it to register a shared
 * device with single sign-on. The typed text lives in remembered Compose state, and the field
 * takes focus once the first frame has been drawn. The keyboard's Done action and the button both
 * pass the current text and the given session token to the view model's registerSSOSharedDevice,
 * unchanged and even when empty.
 */
package com.tallera.secure70.screens.registration.screens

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

import com.tallera.common.composables.MsmGenericDialogContent
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure70.R
import com.tallera.secure70.screens.registration.setupAccount.SetupAccountViewModel

import kotlinx.coroutines.android.awaitFrame

@Composable
fun SharedDeviceSsoPhoneNumberScreen(
    setupAccountViewModel: SetupAccountViewModel,
    sessionToken : String
) {

    // Starts empty and survives recomposition, but remember does not keep it across configuration
    // changes.
    var phoneNumber: String by remember { mutableStateOf("") }

    // Remembered so the same requester stays bound to the text field through every recomposition.
    val requester = remember { FocusRequester() }

    // Wait for the first frame so the text field is attached before requesting focus
    LaunchedEffect(Unit) {
        awaitFrame()
        requester.safeRequestFocus()
    }


    MsmGenericDialogContent {
        Column(
            modifier = Modifier.padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceEvenly
        ) {
            // Each edit replaces the stored text as typed, so Done submits the latest value.
            OutlinedTextField(
                value = phoneNumber,
                onValueChange = { value -> phoneNumber = value },
                modifier = Modifier.focusRequester(requester),
                label = { Text(text = "Phone Number") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    setupAccountViewModel.registerSSOSharedDevice(phoneNumber,sessionToken)

                })
            )
            // Makes the same call as the Done action, so both ways of submitting behave the same.
            Button(onClick = {
                setupAccountViewModel.registerSSOSharedDevice(phoneNumber,sessionToken)

            }) {
                Text(text = stringResource(id = R.string.enter))
            }
        }
    }
}
