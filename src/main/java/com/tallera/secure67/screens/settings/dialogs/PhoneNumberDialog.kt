/*
 * Shows a settings dialog with one phone-number field, prefilled with the current number and with
 * the cursor at its end. After the first frame the field requests focus. The save button and the
 * keyboard's Done action both run the same save lambda. That lambda compares the edited text with
 * the original number and either just closes the dialog or passes the new text to the update
 * callback.
 */
package com.tallera.secure67.screens.settings.dialogs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue

import com.tallera.common.R
import com.tallera.common.utils.capitalizeFirstLetters
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure67.screens.settings.SettingsDialogBase

import kotlinx.coroutines.android.awaitFrame

@Composable
fun PhoneNumberDialog(
    originalNumber: String,
    navigateBack: () -> Unit,
    updatePhoneNumber: (String, () -> Unit) -> Unit
) {
    val requester = remember { FocusRequester() }
    // Using TextFieldValue instead of String for this dialog
    // because we need to set the initial cursor position
    val state = remember {
        mutableStateOf(
            TextFieldValue(
                text = originalNumber,
                selection = TextRange(originalNumber.length)
            )
        )
    }

    // The lambda reads state.value when it is called, so it always sees the latest edit. The keys
    // only rebuild it when the caller passes new inputs.
    val savePhoneNumber = remember(state, originalNumber, navigateBack, updatePhoneNumber) {
        {
            // For example, if the original is "5550100" and the text is still "5550100", no update
            // is requested and the dialog simply closes.
            if (state.value.text == originalNumber) {
                navigateBack()
            } else {
                // navigateBack is handed over rather than called here, so closing is left to
                // updatePhoneNumber.
                updatePhoneNumber(state.value.text, navigateBack)
            }
        }
    }

    // The Unit key runs this once per entry into composition. awaitFrame lets the text field be
    // composed and attached to requester before focus is requested.
    LaunchedEffect(Unit) {
        awaitFrame()
        requester.safeRequestFocus()
    }

    SettingsDialogBase(
        title = stringResource(R.string.phone_number_lowercase).capitalizeFirstLetters(),
        saveButtonAction = savePhoneNumber
    ) {
        OutlinedTextField(
            value = state.value,
            onValueChange = {
                state.value = it
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(requester),
            keyboardActions = KeyboardActions(onDone = {
                savePhoneNumber()
            }),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Phone,
                imeAction = ImeAction.Done
            )
        )
    }
}
