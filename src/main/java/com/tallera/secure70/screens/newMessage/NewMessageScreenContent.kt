package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.tallera.secure70.models.SelectedContactWithName
import com.tallera.secure70.screens.thread.content.ComposeMessageContent
import java.net.URLDecoder

@Composable
fun NewMessageScreenContent(
    openBottomSheet: () -> Unit,
    focusManager: FocusManager,
    newThreadViewModel: NewThreadViewModel,
    forwardMessage: String?,
    snackbarState: SnackbarState,
    showContactDetails: (Int) -> Unit,
    showRoleDetails: (Int) -> Unit,
    setIntentTimestamp: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        val contactsList by newThreadViewModel.contactsList.collectAsState()
        val rolesList by newThreadViewModel.rolesList.collectAsState()
        // Keyed on Unit, this runs once when the screen enters composition, not on each
        // recomposition.
        LaunchedEffect(Unit) {
            if (forwardMessage != null) {
                newThreadViewModel.setSubject("Forward: ")
            }
        }
        // Chips shown in the header: typed names, then selected contacts, then selected roles
        val selectedItems = newThreadViewModel.names.map { SelectedContactWithName.ByName(it) } +
            contactsList
                .filter { newThreadViewModel.selectedRecipients.containsContact(it) }
                .map { SelectedContactWithName.ByContactId(it.contactId, it.name) } +
            rolesList
                .filter { newThreadViewModel.selectedRecipients.containsRole(it) }
                .map { SelectedContactWithName.ByRole(it) }
        // The same requester is shared by the header and the compose area.
        val focusRequester = remember { FocusRequester() }
        // Not saveable, so focus state resets to false after recreation.
        var searchFocused by remember { mutableStateOf(false) }
        NewMessageHeader(
            newThreadViewModel,
            searchFocused,
            { searchFocused = it },
            focusManager,
            showContactDetails,
            showRoleDetails,
            selectedItems,
            focusRequester,
            openBottomSheet,
        )
        // The saver keeps text and cursor across recreation, and the initializer runs only on
        // first composition, so a later forwardMessage is ignored. The forwarded text is
        // URL-decoded as UTF-8, so "%20" and "+" both become spaces.
        var messageTextFieldValue by rememberSaveable(stateSaver = TextFieldValue.Saver) {
            mutableStateOf(
                TextFieldValue(
                    if (forwardMessage != null) URLDecoder.decode(
                        forwardMessage,
                        Charsets.UTF_8.displayName()
                    ) else ""
                )
            )
        }
        // The compose area is hidden while the search field has focus
        if (!searchFocused) {
            // Zero means no limit, so the last argument is true only when a limit is set and the
            // chips exceed it; with a limit of 10, 11 chips give true and 10 give false.
            ComposeMessageContent(
                Modifier.focusRequester(focusRequester),
                setIntentTimestamp,
                newThreadViewModel,
                snackbarState::setDismissibleSnackbar,
                {},
                messageTextFieldValue,
                { messageTextFieldValue = it },
                selectedItems.size > newThreadViewModel.maxContactsPerThread && newThreadViewModel.maxContactsPerThread != 0,
            )
        }
    }
}
