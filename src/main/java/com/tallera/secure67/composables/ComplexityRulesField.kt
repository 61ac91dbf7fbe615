/*
 * Two composables wrap MsmPasswordTextField with a list of complexity rules that appears while the
 * field has focus. Each keeps its own remembered state: whether the rules show, whether the field
 * has ever been focused, and an error flag. The error flag is recomputed only when focus leaves a
 * field that was focused before. The first composable puts the rule list inline above the field in
 * the caller's column. The second floats it in a popup lifted above the field by the field's
 * measured height.
 */
package com.tallera.secure67.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.secure67.networking.responseClasses.ComplexityRules

/**
 * Declared on ColumnScope so the spacer and rule column are placed as siblings above the field in
 * the caller's own column, not inside a wrapper.
 */
@Composable
fun ColumnScope.ComplexityRulesField(
    modifier: Modifier = Modifier, complexityRules: ComplexityRules,
    value: String, onValueChange: (String) -> Unit,
    labelString: String,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions()
) {
    var showRules by remember { mutableStateOf(false) }
    var isError by remember { mutableStateOf(false) }
    // onFocusChanged also reports the starting unfocused state, so without this flag an untouched
    // field would be marked as an error on first composition.
    var hasBeenFocused by remember { mutableStateOf(false) }

    // Rules show only while focused and only if hasRules() reports any; the floating variant
    // checks the rule list itself instead.
    if (showRules && complexityRules.hasRules()) {
        Spacer(modifier = Modifier.height(4.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each entry pairs display text with a flag; a true flag is drawn struck through and
            // dimmed to 40% alpha.
            complexityRules.getRulesList(value).forEach {
                val textDecoration =
                    if (it.second) TextDecoration.LineThrough else TextDecoration.None
                val color =
                    if (it.second) MaterialTheme.colors.onSurface.copy(alpha = 0.4f) else MaterialTheme.colors.onSurface
                Text(text = it.first, color = color, textDecoration = textDecoration)
            }
        }
    }
    // The caller's modifier is extended here, so it applies to the field only, not to the rule
    // list above it.
    MsmPasswordTextField(modifier.onFocusChanged {
        showRules = it.isFocused
        if (it.isFocused) {
            hasBeenFocused = true
        } else {
            if (hasBeenFocused) {
                // The error uses the value at the moment focus is lost and stays set while the
                // user types; refocusing does not clear it, and only the next blur re-evaluates
                // it.
                isError = !complexityRules.passesRules(value)
            }
        }
    }, value = value,
        onValueChange = onValueChange,
        labelString = labelString,
        keyboardActions = keyboardActions,
        keyboardOptions = keyboardOptions,
        isError = isError)
}

@Composable
fun FloatingComplexityRulesField(
    modifier: Modifier = Modifier, complexityRules: ComplexityRules,
    value: String, onValueChange: (String) -> Unit,
    labelString: String,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions()
) {
    var showRules by remember { mutableStateOf(false) }
    // Height of the field in pixels; it stays 0 until the first layout pass reports a size.
    var textFieldHeight by remember { mutableStateOf(0) }
    var isError by remember { mutableStateOf(false) }
    var hasBeenFocused by remember { mutableStateOf(false) }
    // The Box is the popup's anchor, so the popup's alignment is measured against the field's
    // bounds.
    Box(Modifier) {
        MsmPasswordTextField(
            modifier
                .onGloballyPositioned {
                    // Updated on every layout pass, so the popup offset follows the field if its
                    // height changes.
                    textFieldHeight = it.size.height
                }
                .onFocusChanged {
                    showRules = it.isFocused
                    if (it.isFocused) {
                        hasBeenFocused = true
                    } else {
                        if (hasBeenFocused) {
                            isError = !complexityRules.passesRules(value)
                        }
                    }
                },
            value = value,
            onValueChange = onValueChange, labelString = labelString, keyboardActions = keyboardActions,
            keyboardOptions = keyboardOptions,
            isError = isError
        )

        // With a 150 px field the offset is -165, so the popup's bottom edge sits 15 px above the
        // field's top. The rules are shown only while focused and while getRulesList(value)
        // returns at least one entry.
        if (showRules && complexityRules.getRulesList(value).isNotEmpty()) {
            // Shows the rules above the text field
            Popup(
                alignment = Alignment.BottomCenter,
                offset = IntOffset(0, -(textFieldHeight + 15))
            ) {
                Column(Modifier.align(Alignment.Center)) {
                    Box(
                        Modifier
                            .background(MaterialTheme.colors.background, RoundedCornerShape(10))
                            .clip(RoundedCornerShape(10))
                            .border(
                                1.dp, MaterialTheme.colors.primary,
                                RoundedCornerShape(10)
                            )
                    ) {
                        Column(Modifier.padding(10.dp), horizontalAlignment = Alignment.Start) {
                            // getRulesList(value) is called again here as well as in the condition
                            // above, so it runs twice on each recomposition.
                            complexityRules.getRulesList(value).forEach {
                                val textDecoration =
                                    if (it.second) TextDecoration.LineThrough else TextDecoration.None
                                val color =
                                    if (it.second) MaterialTheme.colors.onSurface.copy(alpha = 0.4f) else MaterialTheme.colors.onSurface
                                Text(
                                    text = it.first,
                                    color = color,
                                    textDecoration = textDecoration
                                )
                            }
                        }
                    }
                }
            }

        }

    }
}
