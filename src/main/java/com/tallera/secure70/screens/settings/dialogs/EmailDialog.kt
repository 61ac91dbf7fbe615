/*
 * Shows a settings dialog for editing an email address in one text field, which gets focus after
 * the first frame with the cursor at the end. Saving, from either the dialog's save button or the
 * keyboard Done action, closes the dialog at once when the text is unchanged. Otherwise it hands
 * the text to updateEmail, with navigateBack as the success callback and a setter that shows any
 * error message in red below the field.
 */
package com.tallera.secure70.screens.settings.dialogs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue

import com.tallera.common.R
import com.tallera.common.utils.capitalizeFirstLetters
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure70.screens.settings.SettingsDialogBase

import kotlinx.coroutines.android.awaitFrame

@Composable
fun EmailDialog(
    originalEmail: String,
    navigateBack: () -> Unit,
    updateEmail: (email: String, onUpdated: () -> Unit, onError: (String) -> Unit) -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    val textFieldValue =
        remember { mutableStateOf(TextFieldValue(originalEmail, TextRange(originalEmail.length))) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val setErrorMessage = { message: String -> errorMessage.value = message }
    // Shared by the save button and the keyboard Done action, so both paths behave the same.
    val saveEmail: () -> Unit = {
        if (textFieldValue.value.text == originalEmail) {
            navigateBack()
        } else {
            updateEmail(
                textFieldValue.value.text,
                navigateBack,
                setErrorMessage
            )
        }
    }

    // Wait one frame so the text field is attached before requesting focus
    LaunchedEffect(Unit) {
        awaitFrame()
        focusRequester.safeRequestFocus()
    }

    SettingsDialogBase(
        title = stringResource(R.string.email_lowercase).capitalizeFirstLetters(),
        saveButtonAction = saveEmail
    ) {
        OutlinedTextField(
            value = textFieldValue.value,
            onValueChange = { textFieldValue.value = it },
            modifier = Modifier
                .focusRequester(focusRequester)
                .fillMaxWidth(),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { saveEmail() })
        )
        // Once updateEmail reports a failure through setErrorMessage, the message replaces the
        // empty Text below the field.
        if (errorMessage.value != null) {
            Text(
                text = errorMessage.value!!,
                color = Color.Red
            )
        } else {
            Text(
                text = ""
            )
        }
    }
}
