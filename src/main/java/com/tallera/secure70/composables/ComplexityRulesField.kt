/*
 * Renders a password field that, while it has focus, lists each complexity rule checked against
 * the current value, drawing met rules dimmed and struck through. Two variants share the same
 * focus handling. One places the rule list inline in the caller's Column, and the other floats it
 * in a Popup placed using the field's measured height. Both set an error flag only when focus is
 * lost after the field was focused at least once, using passesRules on the value at that moment,
 * and hand the flag to MsmPasswordTextField.
 */
package com.tallera.secure70.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.secure70.networking.resultClasses.ComplexityRules

/**
 * The ColumnScope receiver means this must be called inside a Column. The rule list is emitted
 * before the text field, so it stacks above the field and pushes the field down while shown.
 */
@Composable
fun ColumnScope.ComplexityRulesField(
    modifier : Modifier = Modifier,
    complexityRules: ComplexityRules,
    value: String,
    onValueChange: (String) -> Unit,
    labelString: String,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
) {
    var showRules by remember { mutableStateOf(false) }
    // Guards against the unfocused callback that onFocusChanged delivers when first attached, so
    // an untouched field is not flagged as an error.
    var hasBeenFocused by remember { mutableStateOf(false) }
    // Only recomputed on blur, so typing a compliant value does not clear the error until the
    // field loses focus again.
    var isError by remember { mutableStateOf(false) }
    if(showRules && complexityRules.hasRules()) {
        //Rules Display
        Spacer(Modifier.height(4.dp))
        Column(
            Modifier.fillMaxWidth().padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each pair holds the rule text first and a met flag second. A pair whose second is
            // true is drawn at 0.4 alpha with a line-through, and false draws it normally.
            complexityRules.getRulesList(value).forEach {
                Text(
                    text = it.first,
                    color = if (it.second) MaterialTheme.colors.onSurface.copy(0.4f) else MaterialTheme.colors.onSurface,
                    textDecoration = if (it.second) TextDecoration.LineThrough else TextDecoration.None
                )
            }
        }
    }

    val onFocus = { focusState: FocusState ->
        showRules = focusState.isFocused
        if(focusState.isFocused)
            hasBeenFocused = true
        else if(hasBeenFocused){
            // The lambda is rebuilt on every recomposition, so it reads the latest value passed in
            // by the caller rather than a stale one.
            isError = !complexityRules.passesRules(value)
        }
    }
    MsmPasswordTextField(
        modifier = modifier.onFocusChanged(onFocus),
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
    modifier : Modifier = Modifier,
    complexityRules: ComplexityRules,
    value: String,
    onValueChange: (String) -> Unit,
    labelString: String,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    ){
    var showRules by remember { mutableStateOf(false) }
    // Holds the field height in pixels. It stays 0 until the first layout pass reports a size.
    var textFieldHeight by remember { mutableStateOf(0) }
    var hasBeenFocused by remember { mutableStateOf(false) }
    var isError by remember { mutableStateOf(false) }
    Box(
        contentAlignment = Alignment.TopStart
    ){
        val onFocus = { focusState: FocusState ->
            showRules = focusState.isFocused
            if(focusState.isFocused)
                hasBeenFocused = true
            else if(hasBeenFocused){
                isError = !complexityRules.passesRules(value)
            }
        }
        MsmPasswordTextField(
            modifier = modifier
                .onGloballyPositioned {
                    // Recording the height here triggers recomposition, so the popup offset
                    // follows the field if its height changes, for example when an error label
                    // appears.
                    textFieldHeight = it.size.height
                }
                .onFocusChanged(onFocus),
            value = value,
            onValueChange = onValueChange,
            labelString = labelString,
            keyboardActions = keyboardActions,
            keyboardOptions = keyboardOptions,
            isError = isError
        )
        // The Popup anchors to the bottom centre of the Box and is moved up by the field height
        // plus 15 pixels. With a 56 pixel field, its bottom edge sits 71 pixels above the Box
        // bottom, which is 15 pixels above the field. Before layout the height is 0, so the shift
        // is only 15 pixels. Unlike the inline variant, visibility depends on a non-empty rule
        // list rather than hasRules.
        if(showRules && complexityRules.getRulesList(value).isNotEmpty()) {
            //Rules Display
            Popup(
                alignment = Alignment.BottomCenter,
                offset = IntOffset(0, -textFieldHeight-15)
            ) {
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Background, clip and border all use RoundedCornerShape(10), meaning corners
                    // at 10 percent of the size, so the fill and outline curves match.
                    Box(
                        modifier = Modifier
                            .background(
                                MaterialTheme.colors.background,
                                RoundedCornerShape(10)
                            )
                            .clip(RoundedCornerShape(10))
                            .border(1.dp, MaterialTheme.colors.primary, RoundedCornerShape(10))
                    ) {
                        Column(
                            modifier = Modifier.padding(10.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            complexityRules.getRulesList(value).forEach {
                                Text(
                                    text = it.first,
                                    color = if (it.second) MaterialTheme.colors.onSurface.copy(0.4f) else MaterialTheme.colors.onSurface,
                                    textDecoration = if (it.second) TextDecoration.LineThrough else TextDecoration.None
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
