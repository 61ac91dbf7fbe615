/*
 * Shows an email edit dialog whose text field starts with the current email, takes focus once
 * after the first frame, and saves through either the dialog's save button or the keyboard's Done
 * action. Both routes run the same saveEmail lambda, which compares the typed text with
 * originalEmail. The caller's updateEmail receives the new text along with navigateBack and
 * setErrorMessage, and any message it reports appears in red under the field.
 */
package com.tallera.secure67.screens.settings.dialogs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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
import com.tallera.secure67.screens.settings.SettingsDialogBase
import kotlinx.coroutines.android.awaitFrame

@Composable
fun EmailDialog(
    originalEmail: String,
    navigateBack: () -> Unit,
    updateEmail: (String, () -> Unit, (String) -> Unit) -> Unit
) {
    val focusRequester = remember { FocusRequester() }
    val textFieldValueState = remember {
        mutableStateOf(
            TextFieldValue(
                text = originalEmail,
                selection = TextRange(index = originalEmail.length)
            )
        )
    }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Keyed on errorMessage so the lambda stays the same instance, which keeps saveEmail's
    // remember keys stable.
    val setErrorMessage = remember(errorMessage) {{ newMessage: String ->
        errorMessage.value = newMessage
    }}

    // Unchanged email just closes the dialog; otherwise hand it to the caller to save
    val saveEmail = remember(textFieldValueState, originalEmail, navigateBack, updateEmail, setErrorMessage) {{
        // An exact string comparison, so a change only in case or spacing still counts as an edit.
        if (textFieldValueState.value.text == originalEmail) {
            navigateBack()
        } else {
            updateEmail(textFieldValueState.value.text, navigateBack, setErrorMessage)
        }
    }}

    LaunchedEffect(Unit) {
        // Waits one frame so the field carrying focusRequester is composed before focus is
        // requested.
        awaitFrame()
        focusRequester.safeRequestFocus()
    }

    SettingsDialogBase(
        title = stringResource(R.string.email_lowercase).capitalizeFirstLetters(),
        saveButtonAction = saveEmail
    ) {
        val onDoneListener = KeyboardActions(
            onDone = { saveEmail() }
        )
        val keyboardOptions = KeyboardOptions(
            imeAction = ImeAction.Done
        )

        OutlinedTextField(
            value = textFieldValueState.value,
            onValueChange = { textFieldValueState.value = it },
            modifier = Modifier
                .focusRequester(focusRequester)
                .fillMaxWidth(),
            keyboardOptions = keyboardOptions,
            keyboardActions = onDoneListener
        )

        // Nothing here sets errorMessage back to null, so a shown error stays until another
        // message replaces it.
        errorMessage.value?.let {
            Text(text = it, color = Color.Red)
        } ?: run {
               Text(text = "")
        }
    }
}
