/*
 * Shows a settings dialog for editing an email address, with a text field that starts with the
 * current address and has the cursor at its end. Saving happens from the dialog's save button or
 * the keyboard's Done action. If the text is unchanged, saving just navigates back. Otherwise the
 * text goes to updateEmail, with navigateBack as the success callback and an error setter as the
 * problem callback. Any error message shows in red under the field.
 */
package com.tallera.secure68.screens.settings.dialogs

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
import com.tallera.secure68.screens.settings.SettingsDialogBase

import kotlinx.coroutines.android.awaitFrame

@Composable
fun EmailDialog(
    originalEmail: String,
    navigateBack: () -> Unit,
    updateEmail: (String, onSuccess: () -> Unit, onProblem: (String) -> Unit) -> Unit
) {
    val requester = remember { FocusRequester() }
    val textFieldValue = remember {
        mutableStateOf(
            TextFieldValue(
                text = originalEmail,
                selection = TextRange(originalEmail.length)
            )
        )
    }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val setErrorMessage = remember(errorMessage) {
        { message: String -> errorMessage.value = message }
    }
    val saveEmail = remember(
        textFieldValue,
        originalEmail,
        navigateBack,
        updateEmail,
        setErrorMessage
    ) {
        {
            if (textFieldValue.value.text == originalEmail) {
                navigateBack()
            } else {
                // The text is read through .value when the lambda runs, so the remembered lambda
                // always sends the latest typed text.
                updateEmail(textFieldValue.value.text, navigateBack, setErrorMessage)
            }
            Unit
        }
    }
    LaunchedEffect(Unit) {
        // Waiting one frame lets the text field attach its focusRequester before focus is
        // requested.
        awaitFrame()
        requester.safeRequestFocus()
    }
    SettingsDialogBase(
        title = stringResource(R.string.email_lowercase).capitalizeFirstLetters(),
        saveButtonAction = saveEmail
    ) {
        OutlinedTextField(
            value = textFieldValue.value,
            onValueChange = { textFieldValue.value = it },
            modifier = Modifier
                .focusRequester(requester)
                .fillMaxWidth(),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { saveEmail() })
        )
        if (errorMessage.value != null) {
            Text(text = errorMessage.value!!, color = Color.Red)
        } else Text(text = "")
    }
}
