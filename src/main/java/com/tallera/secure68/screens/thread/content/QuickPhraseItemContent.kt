/*
 * Draws one lazy-list row as a padded, full-width card in the theme's primary colours. The card
 * wraps the phrase row, passing along the current message value and both setters. Taps in that row
 * write to the message and close the list.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.tallera.secure68.networking.responseClasses.QuickPhrase

internal class QuickPhraseItemContent(
    private val items: List<Any?>,
    private val messageTextFieldValue: TextFieldValue,
    private val setMessageTextFieldValue: (TextFieldValue) -> Unit,
    private val setQuickPhrasesVisible: (Boolean) -> Unit,
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The item at this index must be a QuickPhrase, or the cast throws ClassCastException.
        val phrase = items[index] as QuickPhrase
        Card(
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(4.dp),
            backgroundColor = MaterialTheme.colors.primary,
            contentColor = MaterialTheme.colors.onPrimary,
            border = null,
        ) {
            // A fresh row object is built on each recomposition, and it receives the message value
            // as it stands now.
            QuickPhraseRowContent(
                messageTextFieldValue = messageTextFieldValue,
                phrase = phrase,
                setMessageTextFieldValue = setMessageTextFieldValue,
                setQuickPhrasesVisible = setQuickPhrasesVisible,
            ).invoke()
        }
    }
}
