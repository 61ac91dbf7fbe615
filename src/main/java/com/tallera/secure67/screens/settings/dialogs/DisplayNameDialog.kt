/*
 * Shows a dialog for editing a display name, with a text field prefilled with the current name.
 * Both the dialog's save button and the keyboard's Done action run the same save step. If the text
 * is unchanged, that step just closes the dialog. Otherwise it hands the text, the close callback
 * and an error setter to updateName. Any error string passed back appears in red under the field.
 */
package com.tallera.secure67.screens.settings.dialogs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import com.tallera.common.R
import com.tallera.common.utils.capitalizeFirstLetters
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure67.screens.settings.SettingsDialogBase
import kotlinx.coroutines.android.awaitFrame

@Composable
fun DisplayNameDialog(
    originalName: String,
    navigateBack: () -> Unit,
    updateName: (String, () -> Unit, (String) -> Unit) -> Unit
) {
    val requester = remember { FocusRequester() }
    // The selection at originalName.length puts the cursor after the last character, e.g. "Ana"
    // gives TextRange(3), so typing appends.
    var textFieldValueState by remember {
        mutableStateOf(
            TextFieldValue(
                originalName,
                selection = TextRange(originalName.length)
            )
        )
    }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Passed to updateName so the caller can report a failure; nothing here clears a shown error,
    // so it stays until replaced.
    val setErrorMessage: (String) -> Unit = { errorMessage = it }
    val saveName = {
        if (textFieldValueState.text == originalName) {
            navigateBack()
        } else {
            // navigateBack is passed on rather than called, so the dialog stays open until
            // updateName chooses to close it.
            updateName(textFieldValueState.text, navigateBack, setErrorMessage)
        }
    }

    // Wait one frame so the text field is attached before requesting focus
    LaunchedEffect(Unit) {
        awaitFrame()
        requester.safeRequestFocus()
    }

    SettingsDialogBase(
        title = stringResource(R.string.display_name_lowercase).capitalizeFirstLetters(),
        saveButtonAction = saveName
    ) {
        OutlinedTextField(
            value = textFieldValueState,
            onValueChange = { textFieldValueState = it },
            keyboardActions = KeyboardActions(onDone = { saveName() }),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                imeAction = ImeAction.Done
            ),
            modifier = Modifier
                .focusRequester(requester)
                .fillMaxWidth()
        )

        errorMessage?.let {
            Text(text = it, color = Color.Red)
        }
    }
}
