/*
 * Shows a settings dialog for editing a phone number, keeping the field's text in remembered state
 * with the cursor placed after the original number. Saving, whether through the dialog base or the
 * keyboard's Done action, runs one shared lambda: unchanged text only navigates back, while new
 * text goes to updatePhoneNumber together with navigateBack. After the first frame, the field
 * requests focus.
 */
package com.tallera.secure70.screens.settings.dialogs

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
import com.tallera.secure70.screens.settings.SettingsDialogBase
import kotlinx.coroutines.android.awaitFrame

/**
 * The initial selection is TextRange(originalNumber.length), so for "5551234" the caret starts at
 * offset 7, after the last digit.
 */
@Composable
fun PhoneNumberDialog(originalNumber: String, navigateBack: () -> Unit, updatePhoneNumber: (String, () -> Unit) -> Unit) {
    // For required focus
    val focusRequester = remember { FocusRequester() }

    // Status variables
    val textFieldValue = remember { mutableStateOf(TextFieldValue(originalNumber, TextRange(originalNumber.length))) }

    // Functions
    val savePhoneNumber = remember(textFieldValue, originalNumber, navigateBack, updatePhoneNumber) { {
        // The comparison is exact, so "5551234 " differs from "5551234" and triggers an update.
        if (textFieldValue.value.text == originalNumber)
            // An unchanged number closes the dialog without calling updatePhoneNumber.
            navigateBack()
        else
            updatePhoneNumber(textFieldValue.value.text, navigateBack)
    } }

    // Focus phone number
    LaunchedEffect(Unit) {
        // Waiting one frame lets the field, with its focusRequester modifier, be composed before
        // focus is requested.
        awaitFrame()
        focusRequester.safeRequestFocus()
    }

    // The same savePhoneNumber lambda is handed to the dialog base here and to the field's onDone,
    // so both paths behave identically.
    SettingsDialogBase(stringResource(R.string.phone_number_lowercase).capitalizeFirstLetters(), savePhoneNumber) {
        // Field with phone number
        OutlinedTextField(textFieldValue.value,
            onValueChange = {
                textFieldValue.value = it
            },
            Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester), // Save phone number in keyboard button
            keyboardActions = KeyboardActions(onDone = { savePhoneNumber() }),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Phone,
                imeAction = ImeAction.Done))
    }
}
