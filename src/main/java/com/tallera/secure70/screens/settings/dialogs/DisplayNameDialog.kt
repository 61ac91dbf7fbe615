/*
 * Shows a settings dialog for editing the user's display name. The name is prefilled in a text
 * field with the cursor at its end, and the field is focused once the first frame has been drawn.
 * The save button and the keyboard's Done action both run the same save lambda. If the text is
 * unchanged, the lambda only navigates back. Otherwise it hands the new text, together with the
 * navigate-back and error-setting callbacks, to updateName. Any error set through that callback is
 * shown in red below the field.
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
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue

import com.tallera.common.R
import com.tallera.common.utils.capitalizeFirstLetters
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure70.screens.settings.SettingsDialogBase

import kotlinx.coroutines.android.awaitFrame

/**
 * Display name dialog
 *
 * Allows user to edit their display name
 */
@Composable
fun DisplayNameDialog(
    originalName: String,
    navigateBack: () -> Unit,
    updateName: (String, () -> Unit, (String) -> Unit) -> Unit
) {
    //Create new focus requester for name setting dialog
    val focusRequester = remember { FocusRequester() }
    //Set function to bring focus to text field
    LaunchedEffect(Unit) {
        // Waiting one frame lets the text field be composed and bound to focusRequester before
        // focus is requested.
        awaitFrame()
        focusRequester.safeRequestFocus()
    }

    // Initialize text field with name and the cursor placed at its end
    val nameFieldState =
        remember {mutableStateOf(TextFieldValue(originalName, TextRange(originalName.length)))}

    //Initialize error text state
    val errorText = remember { mutableStateOf<String?>(null) }
    // Keying remember on errorText keeps this lambda's identity stable, so it does not change the
    // remember keys of saveToSettings on every recomposition.
    val setErrorText = remember(errorText) { { error: String -> errorText.value = error } }

    //Create save function
    val saveToSettings = remember(
        nameFieldState, originalName, navigateBack, updateName, setErrorText
    ) {
        {
            // The comparison is exact, so "Ana" left as "Ana" just closes the dialog, while "Ana "
            // counts as a change and goes to updateName.
            if (nameFieldState.value.text == originalName) {
                navigateBack()
            } else {
                // This dialog neither closes nor shows an error on this path; it relies on
                // updateName to call navigateBack or setErrorText.
                updateName(nameFieldState.value.text, navigateBack, setErrorText)
            }
            Unit
        }
    }


    // The title is the string resource with its first letters capitalized, and the save button
    // shares saveToSettings with the Done key.
    SettingsDialogBase(
        title = stringResource(R.string.display_name_lowercase).capitalizeFirstLetters(),
        saveButtonAction = saveToSettings
    ) {
        // Edit text field
        OutlinedTextField(
            value = nameFieldState.value,
            onValueChange = {
                nameFieldState.value = it

            },
            modifier = Modifier
                .focusRequester(focusRequester)
                .fillMaxWidth(),
            keyboardActions = KeyboardActions(
                onDone = {
                    saveToSettings()
                }
            ),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                imeAction = ImeAction.Done
            )
        )

        // Text field error if display name change returns error
        errorText.value?.let { Text(text = it, color = Color.Red) }
    }
}
