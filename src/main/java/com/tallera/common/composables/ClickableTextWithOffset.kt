/*
 * Draws an AnnotatedString with BasicText and turns taps and long presses on it into character
 * offsets. Each onTextLayout pass stores its layout in remembered state. The gesture handler reads
 * that layout to map the touch position to an offset, so a touch can only be reported once the
 * text has been laid out.
 */
package com.tallera.common.composables

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow

/**
 * Text that reports the character offset under the finger: [onClick] for a tap, [onLongPress] for a
 * long press. Callers look up the annotations at that offset.
 */
@Composable
fun ClickableTextWithOffset(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    softWrap: Boolean = true,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    onLongPress: (Int) -> Unit = {},
    onClick: (Int) -> Unit
) {
    // This is null until the first layout, and a touch that arrives before then is ignored.
    val layoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
    // rememberUpdatedState lets the gesture coroutine call the newest lambdas without restarting
    // when the caller passes new ones.
    val currentOnClick = rememberUpdatedState(onClick)
    val currentOnLongPress = rememberUpdatedState(onLongPress)
    // The key is text, so the detector restarts only when the text changes.
    val pressIndicator = Modifier.pointerInput(text) {
        detectTapGestures(
            onLongPress = { position ->
                layoutResult.value?.let { currentOnLongPress.value(it.getOffsetForPosition(position)) }
            },
            onTap = { position ->
                layoutResult.value?.let { currentOnClick.value(it.getOffsetForPosition(position)) }
            }
        )
    }
    // The press handling is chained after the caller's modifier.
    BasicText(
        text = text,
        modifier = modifier.then(pressIndicator),
        style = style,
        softWrap = softWrap,
        overflow = overflow,
        maxLines = maxLines,
        onTextLayout = { layoutResult.value = it }
    )
}
