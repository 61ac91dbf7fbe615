package com.tallera.secure67.screens.newMessage

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.TextFieldValue
import com.tallera.common.composables.SnackbarState
import com.tallera.common.enums.ThreadTypes
import com.tallera.secure67.models.SelectedContact
import com.tallera.secure67.screens.thread.content.EnterMessageRow
import com.tallera.secure67.screens.thread.content.SendMessageViewModelParent
import java.net.URLDecoder
import kotlin.text.Charsets

// Lays out the new-message header and, while the contact search isn't focused,
// the message entry row; keeps the search focus, subject, thread type and message text state.
@Composable
fun NewMessageScreenContent(
    openBottomSheet: () -> Unit,
    focusManager: FocusManager,
    newThreadViewModel: NewThreadViewModel,
    forwardMessage: String?,
    snackbarState: SnackbarState,
    showContactDetails: (Int) -> Unit,
    setIntentTimestamp: () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize()) {
        val contactsList by newThreadViewModel.contactsList.collectAsState()
        // The subject starts as "Forward: " only when forwarding. It is remembered, not saved, so
        // recreation resets it.
        val (forwardedMessage, setForwardedMessage) = remember { mutableStateOf(if (forwardMessage != null) "Forward: " else "") }
        val (threadType, setThreadType) = remember { mutableStateOf(ThreadTypes.NORMAL_THREAD) }
        // Name-only entries come first, then listed contacts whose ids are selected. A selected id
        // missing from contactsList is left out of the list and the count.
        val selectedContacts = newThreadViewModel.names
            .map { name -> SelectedContact.ByName(name) }
            .plus(
                contactsList
                    .filter { newThreadViewModel.selectedContactIds.contains(it.contactId) }
                    .map { SelectedContact.ById(it.contactId, it.name) }
            )
        val messageFocusRequester = remember { FocusRequester() }
        var searchFocused by remember { mutableStateOf(false) }

        NewMessageHeader(
            this,
            newThreadViewModel,
            searchFocused,
            { searchFocused = it },
            focusManager,
            showContactDetails,
            selectedContacts,
            messageFocusRequester,
            forwardedMessage,
            setForwardedMessage,
            threadType,
            setThreadType,
            openBottomSheet
        )

        // The message text and its selection survive recreation through TextFieldValue.Saver. The
        // forwarded text is URL-decoded only for the initial value, so a later forwardMessage is
        // ignored.
        var messageText by rememberSaveable(stateSaver = TextFieldValue.Saver) {
            mutableStateOf(
                TextFieldValue(if (forwardMessage != null) URLDecoder.decode(forwardMessage, Charsets.UTF_8.displayName()) else "")
            )
        }

        // The entry row, and the focus target it carries, exist only while the search is
        // unfocused.
        if (!searchFocused)
            EnterMessageRow(
                Modifier.focusRequester(messageFocusRequester),
                setIntentTimestamp,
                newThreadViewModel as SendMessageViewModelParent,
                snackbarState::setDismissibleSnackbar,
                sendMessage = {
                    newThreadViewModel.sendMessage(
                        messageText.text,
                        threadType,
                        forwardedMessage,
                        it
                    )
                },
                messageText,
                setMessageText = { messageTextFieldValue ->
                    messageText = messageTextFieldValue
                },
                selectedContacts.size > newThreadViewModel.maxContactsPerThread && newThreadViewModel.maxContactsPerThread != 0,
            )
    }
}
