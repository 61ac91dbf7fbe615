/*
 * Passes the visibility setter, phrase list, current message value and its setter unchanged to
 * QuickPhrasesColumn. As an AnimatedVisibilityScope extension it can only be called inside that
 * scope, though it never uses the receiver.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.TextFieldValue

import com.tallera.secure67.networking.responseClasses.QuickPhrase

@Composable
private fun AnimatedVisibilityScope.QuickPhrasesAnimatedContent(
    setQuickPhrasesVisible: (visible: Boolean) -> Unit,
    quickPhrases: List<QuickPhrase>,
    messageTextFieldValue: TextFieldValue,
    setMessageTextFieldValue: (value: TextFieldValue) -> Unit
) {
    QuickPhrasesColumn(
        setQuickPhrasesVisible,
        quickPhrases,
        messageTextFieldValue,
        setMessageTextFieldValue
    )
}
