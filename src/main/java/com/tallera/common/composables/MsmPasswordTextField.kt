/*
 * Wraps a Material outlined text field as a single-line password input that the user can unmask
 * with a trailing eye icon. Visibility is local remembered state that starts masked, and it is
 * reset to masked whenever enabled turns false. The toggle button is disabled together with the
 * field. The caller owns the text: edits reach onValueChange only when they contain no newline.
 */
package com.tallera.common.composables

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

@Composable
fun MsmPasswordTextField(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    value: String, onValueChange: (String) -> Unit,
    labelString: String,
    keyboardActions: KeyboardActions = KeyboardActions(),
    keyboardOptions: KeyboardOptions = KeyboardOptions(),
    isError: Boolean = false
) {
    // Starts false, so the field is masked on first composition; remember keeps the choice across
    // recompositions but not after the composable leaves composition.
    var passwordVisible by remember { mutableStateOf(false) }

    // Hide the password again whenever the field gets disabled
    LaunchedEffect(enabled) {
        // The effect runs on first composition and on each change of enabled, so re-enabling
        // leaves the field masked rather than restoring the earlier choice.
        if (!enabled) {
            passwordVisible = false
        }
    }

    // Masking changes only what is drawn; the value passed to the caller stays the real text.
    val visualTransformation =
        if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation()

    // A paste of "ab\ncd" is dropped whole, so the field keeps its previous value instead of a
    // trimmed one.
    OutlinedTextField(
        value = value,
        // Ignore edits that would insert a line break
        onValueChange = { if (!it.contains("\n")) onValueChange(it) },
        modifier = modifier,
        enabled = enabled,
        readOnly = false,
        label = {
            Text(labelString)
        },
        trailingIcon = {
            val image = if (passwordVisible)
                Icons.Filled.Visibility
            else Icons.Filled.VisibilityOff

            IconButton(
                onClick = { passwordVisible = !passwordVisible },
                enabled = enabled
            ) {
                // Shows Visibility while the text is readable and VisibilityOff while masked; the
                // string is the accessibility content description.
                Icon(imageVector = image, "Password visibility")
            }
        },
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true
    )
}
