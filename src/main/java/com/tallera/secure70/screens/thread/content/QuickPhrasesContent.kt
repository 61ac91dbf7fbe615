/*
 * Holds the quick-phrase inputs and passes them unchanged to QuickPhrasesColumn, so the column can
 * be shown as the content of an animated visibility block.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.TextFieldValue

import com.tallera.secure70.networking.resultClasses.QuickPhrase

class QuickPhrasesContent(
    private val setQuickPhrasesVisible: (Boolean) -> Unit,
    private val quickPhrases: List<QuickPhrase>,
    private val messageTextFieldValue: TextFieldValue,
    private val setMessageTextFieldValue: (TextFieldValue) -> Unit
) {
    /**
     * As an extension on AnimatedVisibilityScope, this can only be called inside that scope, such
     * as an AnimatedVisibility content lambda.
     */
    @Composable
    fun AnimatedVisibilityScope.Content(){
        QuickPhrasesColumn(
            setQuickPhrasesVisible = setQuickPhrasesVisible,
            quickPhrases = quickPhrases,
            messageTextFieldValue = messageTextFieldValue,
            setMessageTextFieldValue = setMessageTextFieldValue
        )
    }
}
