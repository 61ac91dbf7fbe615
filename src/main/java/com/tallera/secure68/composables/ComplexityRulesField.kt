/*
 * Two composables wrap MsmPasswordTextField and list the password complexity rules while the field
 * has focus. Each rule is dimmed and struck through once getRulesList marks it as met for the
 * current value. ComplexityRulesField places the list inline in the caller's Column, above the
 * field. FloatingComplexityRulesField draws the list in a Popup over the field, positioned from
 * the field's measured height. Both use the same remembered flags: focus drives showRules, and
 * isError is recomputed only when focus is lost after a first focus.
 */
package com.tallera.secure68.composables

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
import com.tallera.secure68.networking.responseClasses.ComplexityRules

/**
 * The ColumnScope receiver lets the Spacer and rule Column emit directly into the caller's Column,
 * so the rules push the field down instead of overlapping it.
 */
@Composable
fun ColumnScope.ComplexityRulesField(
    modifier: Modifier = Modifier,
    complexityRules: ComplexityRules,
    value: String,
    onValueChange: (String) -> Unit,
    labelString: String,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions()
) {
    // showRules follows focus. isError changes only on blur, so it keeps its last value while the
    // user types.
    var showRules by remember { mutableStateOf(false) }
    var isError: Boolean by remember { mutableStateOf(false) }
    // Guards the blur branch so an unfocused event that arrives before any real focus leaves
    // isError false and an untouched field shows no error.
    var hasBeenFocused by remember { mutableStateOf(false) }

    if (showRules && complexityRules.hasRules()) {
        Spacer(Modifier.height(4.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each pair holds the rule text (first) and whether the value already satisfies it
            // (second). A satisfied rule is drawn at 40% alpha with a line through it.
            complexityRules.getRulesList(value).forEach { rule ->
                Text(
                    text = rule.first,
                    color =
                    if (rule.second)
                        MaterialTheme.colors.onSurface.copy(alpha = 0.4f)
                    else
                        MaterialTheme.colors.onSurface,
                    textDecoration =
                    if (rule.second) TextDecoration.LineThrough
                    else TextDecoration.None
                )
            }
        }
    }
    MsmPasswordTextField(
        modifier = modifier
            .onFocusChanged {
                // Refocusing does not clear isError. A value that now passes still shows the error
                // state until focus leaves again.
                showRules = it.isFocused
                if (it.isFocused) hasBeenFocused = true
                else if (hasBeenFocused) isError = !complexityRules.passesRules(value)
            },
        value = value,
        onValueChange = onValueChange,
        labelString = labelString,
        keyboardActions = keyboardActions,
        keyboardOptions = keyboardOptions,
        isError = isError
    )
}

@Composable
fun FloatingComplexityRulesField(
    modifier: Modifier = Modifier,
    complexityRules: ComplexityRules,
    value: String,
    onValueChange: (String) -> Unit,
    labelString: String,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions()
) {
    var showRules by remember { mutableStateOf(false) }
    // Field height in pixels, not dp. It is 0 until the first layout pass, so a popup shown before
    // then is offset by only 15 px.
    var textFieldHeight by remember { mutableStateOf(0) }
    var isError: Boolean by remember { mutableStateOf(false) }
    var hasBeenFocused by remember { mutableStateOf(false) }

    Box() {
        MsmPasswordTextField(
            modifier = modifier
                .onGloballyPositioned {
                    // Re-measured on every placement, so the popup offset follows the field if its
                    // height changes, for example when an error label appears.
                    textFieldHeight = it.size.height
                }
                .onFocusChanged {
                    showRules = it.isFocused
                    if (it.isFocused) hasBeenFocused = true
                    else if (hasBeenFocused) isError = !complexityRules.passesRules(value)
                },
            value = value,
            onValueChange = onValueChange,
            labelString = labelString,
            keyboardActions = keyboardActions,
            keyboardOptions = keyboardOptions,
            isError = isError
        )
        // Gates on the list being non-empty rather than on hasRules. The list is built here and
        // again for the loop below.
        if (showRules && complexityRules.getRulesList(value).isNotEmpty()) {
            // The Box wraps the field, so the popup's bottom edge starts on the field's bottom
            // edge and is then lifted by the field height plus 15 px. For a 140 px field the
            // offset is -155, leaving the popup's bottom 15 px above the field's top.
            Popup(
                alignment = Alignment.BottomCenter,
                offset = IntOffset(0, -textFieldHeight - 15)
            ) {
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                ) {
                    // Background, clip and border share one 10% rounded shape, so the fill and the
                    // 1 dp primary-colour outline follow the same corners.
                    Box(
                        modifier = Modifier
                            .background(
                                MaterialTheme.colors.background,
                                RoundedCornerShape(10)
                            )
                            .clip(RoundedCornerShape(10))
                            .border(
                                1.dp,
                                MaterialTheme.colors.primary,
                                RoundedCornerShape(10)
                            )
                    ) {
                        Column(
                            modifier = Modifier
                                .padding(10.dp)
                        ) {
                            complexityRules.getRulesList(value).forEach { rule ->
                                Text(
                                    text = rule.first,
                                    color =
                                    if (rule.second)
                                        MaterialTheme.colors.onSurface.copy(alpha = 0.4f)
                                    else
                                        MaterialTheme.colors.onSurface,
                                    textDecoration =
                                    if (rule.second) TextDecoration.LineThrough
                                    else TextDecoration.None
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
