/*
 * Lets QuickPhrasesColumn be placed inside an animated visibility block, since the receiver scope
 * allows the call there, and forwards every argument unchanged.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.TextFieldValue
import com.tallera.secure68.networking.responseClasses.QuickPhrase

@Composable
fun AnimatedVisibilityScope.QuickPhrasesSlot(
    setQuickPhrasesVisible: (Boolean) -> Unit,
    quickPhrases: List<QuickPhrase>,
    messageTextFieldValue: TextFieldValue,
    setMessageTextFieldValue: (TextFieldValue) -> Unit,
) {
    // The column gets both the message value and its setter, so it can read and replace the text,
    // and it gets the visibility setter to hide the phrases.
    QuickPhrasesColumn(
        setQuickPhrasesVisible = setQuickPhrasesVisible,
        quickPhrases = quickPhrases,
        messageTextFieldValue = messageTextFieldValue,
        setMessageTextFieldValue = setMessageTextFieldValue,
    )
}
