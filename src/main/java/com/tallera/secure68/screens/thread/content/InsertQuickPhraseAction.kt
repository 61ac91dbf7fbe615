/*
 * Builds the click action for a quick phrase, which inserts the phrase text at the cursor of the
 * captured message value and then hides the phrase list.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.tallera.secure68.networking.responseClasses.QuickPhrase

internal class InsertQuickPhraseAction(
    private val messageTextFieldValue: TextFieldValue,
    private val phrase: QuickPhrase,
    private val setMessageTextFieldValue: (TextFieldValue) -> Unit,
    private val setQuickPhrasesVisible: (Boolean) -> Unit,
) : () -> Unit {

    override fun invoke() {
        // The phrase goes in at selection.end, so any selected text stays and the phrase follows
        // it; for example "Hi " with the cursor at 3 and the phrase "there" gives "Hi there" with
        // the cursor at 8, and any pending composition is dropped.
        val messageTextWithPhrase = StringBuilder(messageTextFieldValue.text)
            .insert(messageTextFieldValue.selection.end, phrase.text)
            .toString()

        setMessageTextFieldValue(
            TextFieldValue(
                text = messageTextWithPhrase,
                selection = TextRange(
                    messageTextFieldValue.selection.end + phrase.text.length
                ),
                composition = null,
            )
        )
        setQuickPhrasesVisible(false)
    }
}
