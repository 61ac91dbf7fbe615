/*
 * Shows a dialog for editing the display name in a text field that starts with the current name
 * and gets focus once shown. The save button and the keyboard's Done action both run saveName. An
 * unchanged name just closes the dialog; otherwise the text goes to updateName along with
 * callbacks to close or to show an error, which appears in red under the field.
 */
package com.tallera.secure68.screens.settings.dialogs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActionScope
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
import com.tallera.secure68.screens.settings.SettingsDialogBase
import kotlinx.coroutines.android.awaitFrame

@Composable
fun DisplayNameDialog(
    originalName: String,
    navigateBack: () -> Unit,
    updateName: (String, () -> Unit, (String) -> Unit) -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    val textFieldValueState = remember {
        // The collapsed selection puts the cursor after the last character, e.g. "Ana" gives
        // position 3. The state is created once, so a later originalName does not reset the typed
        // text.
        mutableStateOf(TextFieldValue(originalName, selection = TextRange(originalName.length)))
    }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Remembered so the lambda keeps one identity and does not invalidate saveName's remember keys
    // on each recomposition.
    val setErrorMessage = remember(errorMessage) { { message: String -> errorMessage.value = message } }
    val saveName = remember(textFieldValueState, originalName, navigateBack, updateName, setErrorMessage){
        {
            // The comparison is exact, so even added spaces count as a change and reach
            // updateName.
            if (textFieldValueState.value.text == originalName) {
                navigateBack()
            } else {
                updateName(textFieldValueState.value.text, navigateBack, setErrorMessage)
            }
        }
    }

    LaunchedEffect(Unit) {
        // Waiting one frame lets the field holding focusRequester be composed and attached before
        // focus is requested.
        awaitFrame()
        focusRequester.safeRequestFocus()
    }

    SettingsDialogBase(
        title = stringResource(R.string.display_name_lowercase).capitalizeFirstLetters(),
        saveButtonAction = saveName,
    ) {

        val value = textFieldValueState.value
        val tempModifier = Modifier
            .focusRequester(focusRequester)
            .fillMaxWidth()
        val keyboardAction = KeyboardActions(
            onDone = remember(saveName) { { _: KeyboardActionScope -> saveName() } },
        )
        val keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Sentences,
            imeAction = ImeAction.Done,
        )
        val onValueChange = remember(textFieldValueState) {
            { it: TextFieldValue ->
                textFieldValueState.value = it
            }
        }
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = tempModifier,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardAction,
        )
        // Copying the state into a local allows the null check to smart-cast it for Text.
        val tmpErrorMessage = errorMessage.value
        if (tmpErrorMessage!=null) {
            Text(
                text = tmpErrorMessage,
                color = Color.Red,
            )
        }
    }
}
