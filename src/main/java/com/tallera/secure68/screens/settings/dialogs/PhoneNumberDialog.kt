/*
 * Shows a phone number edit dialog, prefilled with the current number, whose single save lambda is
 * given to SettingsDialogBase and also run by the keyboard's Done key. Typed text and cursor live
 * in a remembered TextFieldValue. An unchanged number simply navigates back. A changed one goes to
 * updatePhoneNumber together with navigateBack, so that caller decides when the dialog closes.
 */
package com.tallera.secure68.screens.settings.dialogs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.tallera.secure68.screens.settings.SettingsDialogBase

import kotlinx.coroutines.android.awaitFrame

@Composable
fun PhoneNumberDialog(
    originalNumber: String,
    navigateBack: () -> Unit,
    updatePhoneNumber: (String, () -> Unit) -> Unit
) {
    val focusRequester = remember { FocusRequester() }

    var textFieldValue by remember {
        // The collapsed range at the text's length puts the cursor at the end, e.g. "555" gives
        // position 3, so typing appends.
        mutableStateOf(TextFieldValue(originalNumber, TextRange(originalNumber.length)))
    }
    val savePhoneNumber = {
        if (textFieldValue.text == originalNumber) {
            navigateBack()
        } else {
            updatePhoneNumber.invoke(textFieldValue.text, navigateBack)
        }
    }

    // Wait one frame so the text field is attached before requesting focus
    LaunchedEffect(Unit) {
        awaitFrame()
        focusRequester.safeRequestFocus()
    }
    SettingsDialogBase(
        stringResource(R.string.phone_number_lowercase).capitalizeFirstLetters(),
        savePhoneNumber,
    ) {
        OutlinedTextField(
            value = textFieldValue,
            onValueChange = { textFieldValue = it },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = { savePhoneNumber.invoke() }
            )
        )
    }
}
