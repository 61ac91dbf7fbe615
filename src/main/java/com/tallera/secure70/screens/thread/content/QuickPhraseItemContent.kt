/*
 * Shows one quick phrase, picked by its index in the list, as a clickable card; a click inserts
 * the phrase text into the message field and then hides the quick phrase list. The message value
 * is the one captured when this object was built, and the edited value leaves only through the
 * setter callback.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.tallera.secure70.networking.resultClasses.QuickPhrase

/**
 * Given the index of a quick phrase, emit the displayable item. This will be
 * called for each item in the lazy list.
 */
internal class QuickPhraseItemContent(
    private val items: List<QuickPhrase>,
    private val messageTextFieldValue: TextFieldValue,
    private val setMessageTextFieldValue: (TextFieldValue) -> Unit,
    private val setQuickPhrasesVisible: (Boolean) -> Unit,
) {
    @Composable
    fun content(index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val phrase = items[index]
        Card(
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(4.dp),
            backgroundColor = MaterialTheme.colors.primary,
            contentColor = MaterialTheme.colors.onPrimary,
        ) {
            Row(
                modifier = Modifier
                    .clickable {
                        // The end of the selection is used, so with a range selected the phrase
                        // goes after it and the selected text stays in place.
                        val originalCursorPosition = messageTextFieldValue.selection.end
                        val textToInsert = phrase.text

                        val newText =
                            StringBuilder(messageTextFieldValue.text)
                                .insert(originalCursorPosition, textToInsert)
                                .toString()

                        // The cursor moves to just past the inserted text: "Hi there" with the
                        // cursor at 2 and phrase "!" becomes "Hi! there" with the cursor at 3.
                        setMessageTextFieldValue(
                            TextFieldValue(
                                text = newText,
                                selection = TextRange(originalCursorPosition + textToInsert.length),
                            )
                        )
                        // Picking a phrase also closes the list.
                        setQuickPhrasesVisible(false)
                    }
                    .padding(8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                Text(text = phrase.text)
            }
        }
    }
}
