/*
 * Draws one quick phrase as a clickable card in a lazy list, and clicking it inserts the phrase
 * into the message field at the cursor and then hides the phrase list. The caller passes in the
 * phrases, the current message field value and two setters. Each item is drawn by calling the
 * composable with an index into the phrases. A click edits the field value that was passed in when
 * this object was built, so the caller must build a new instance whenever that value changes.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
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

import com.tallera.secure67.networking.responseClasses.QuickPhrase

/**
 * Holds the phrases and message-field state needed to draw any single item by its index.
 */
class QuickPhraseItemContent(
    private val items: List<QuickPhrase>,
    private val messageTextFieldValue: TextFieldValue,
    private val setMessageTextFieldValue: (TextFieldValue) -> Unit,
    private val setQuickPhrasesVisible: (Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, itemIndex: Int) {
        // itemIndex must be a valid index into items, or this lookup throws.
        val item = items[itemIndex]

        Card(
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(4.dp),
            backgroundColor = MaterialTheme.colors.primary,
            contentColor = MaterialTheme.colors.onPrimary
        ) {
            Row(
                modifier = Modifier
                    .clickable {
                        // Insert the phrase at the cursor and place the cursor right after it
                        val s = StringBuilder(messageTextFieldValue.text)
                            .insert(messageTextFieldValue.selection.end, item.text)
                            .toString()
                        // Example: the text "Hi " with a selection end of 3 and the phrase "there"
                        // gives "Hi there", with a collapsed cursor at 3 + 5 = 8; any selected
                        // text is kept, not replaced.
                        setMessageTextFieldValue(
                            TextFieldValue(
                                text = s,
                                selection = TextRange(messageTextFieldValue.selection.end + item.text.length)
                            )
                        )
                        // Hides the quick phrase list once the phrase has been inserted.
                        setQuickPhrasesVisible(false)
                    }
                    .padding(8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = item.text
                )
            }
        }
    }
}
