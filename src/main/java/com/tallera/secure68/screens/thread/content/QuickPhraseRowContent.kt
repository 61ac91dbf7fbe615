/*
 * Shows one quick phrase as a clickable text row whose click inserts the phrase into the message.
 * The click action captures a snapshot of the message value. That snapshot must be rebuilt
 * whenever the text or cursor changes, or the insert would use stale text.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.tallera.secure68.networking.responseClasses.QuickPhrase

internal class QuickPhraseRowContent(
    private val messageTextFieldValue: TextFieldValue,
    private val phrase: QuickPhrase,
    private val setMessageTextFieldValue: (TextFieldValue) -> Unit,
    private val setQuickPhrasesVisible: (Boolean) -> Unit,
) {

    @Composable
    operator fun invoke() {
        // Keyed on all four inputs, so the action is rebuilt after each edit or cursor move; with
        // fewer keys, a click would restore an older text and lose newer typing.
        val onClick: () -> Unit = remember(
            messageTextFieldValue,
            phrase,
            setMessageTextFieldValue,
            setQuickPhrasesVisible,
        ) {
            InsertQuickPhraseAction(
                messageTextFieldValue = messageTextFieldValue,
                phrase = phrase,
                setMessageTextFieldValue = setMessageTextFieldValue,
                setQuickPhrasesVisible = setQuickPhrasesVisible,
            )
        }

        // Clickable comes before padding, so the padded area also responds to taps.
        Row(
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = phrase.text,
            )
        }
    }
}
