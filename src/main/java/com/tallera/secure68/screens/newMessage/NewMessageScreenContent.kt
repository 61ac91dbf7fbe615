/*
 * Builds the new-message form from NewThreadViewModel state. The recipients merge typed names with
 * the contacts whose ids are selected. The search text filters contactsList, and while the search
 * field has focus the results replace the subject, reply-mode and entry rows. A forwarded message
 * arrives URL-encoded; it adds a "Forward: " prefix to the subject and becomes the first message
 * text. Sending passes the current text, thread type and subject to sendMessage. The same file
 * holds the search field, the recipient pill and the search result list that the form uses.
 */
package com.tallera.secure68.screens.newMessage

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.SnackbarState
import com.tallera.common.enums.ThreadTypes
import com.tallera.secure68.models.SelectedContact
import com.tallera.secure68.networking.responseClasses.MsmContact
import com.tallera.secure68.screens.thread.content.EnterMessageRow
import java.net.URLDecoder
import kotlinx.coroutines.Job

/**
 * The new message form: recipients (chosen by search or from the contacts sheet), subject, reply
 * mode, then the message entry row, which is hidden while the contact search has focus.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NewMessageScreenContent(
    onShowBottomSheet: () -> Unit,
    focusManager: FocusManager,
    newThreadViewModel: NewThreadViewModel,
    forwardMessage: String?,
    snackbarState: SnackbarState,
    showContactDetails: (Int) -> Unit,
    setIntentTimestamp: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        // collectAsState recomposes the form each time the contacts flow emits a new list.
        val contactsList by newThreadViewModel.contactsList.collectAsState()
        // Subject and thread type use plain remember, so unlike messageText they are not restored
        // after the activity is recreated. They sit above the search branch, so they survive focus
        // changes.
        val (subject, setSubject) = remember { mutableStateOf(if (forwardMessage != null) "Forward: " else "") }
        val (threadType, setThreadType) = remember { mutableStateOf(ThreadTypes.NORMAL_THREAD) }
        // Typed names first, then the listed contacts whose ids are selected.
        val selectedContacts = newThreadViewModel.names.map { SelectedContact.ByName(it) } +
            contactsList.filter { newThreadViewModel.selectedContactIds.contains(it.contactId) }
                .map { SelectedContact.ById(it.contactId, it.name) }
        // The search field sets this through onFocusChanged, and it decides whether the results or
        // the rest of the form are shown.
        var searchFocused by remember { mutableStateOf(false) }
        var searchText by remember { mutableStateOf("") }
        val messageFocusRequester = remember { FocusRequester() }

        // FlowRow wraps the pills onto more lines when they don't fit in one.
        FlowRow(
            Modifier.padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // SelectedContactPills returns a composable lambda, and the trailing () invokes it in
            // the FlowRow scope; without it no pill is drawn. Listed contacts are toggled by id
            // and typed ones by name.
            SelectedContactPills(
                selectedContacts,
                newThreadViewModel::toggleContactIdSelected,
                newThreadViewModel::toggleContactNameSelected
            )()
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The back arrow, the back key and the Done action all clear focus through the focus
            // manager. onFocusChanged then reports false, which hides the results.
            SearchContactTextField(
                modifier = Modifier.weight(1f),
                text = searchText,
                onValueChange = { searchText = it },
                setSearchFocused = { searchFocused = it },
                searchFocused = searchFocused,
                onDismissFocus = { focusManager.clearFocus() },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
            )
            // NewMessageHeaderOpenSheet builds the click handler from the sheet opener and the
            // focus manager.
            IconButton(onClick = NewMessageHeaderOpenSheet(onShowBottomSheet, focusManager)) {
                Icon(Icons.Default.Contacts, "Contacts", tint = MaterialTheme.colors.primary)
            }
        }
        // An empty search matches nothing, and the match is a case-insensitive substring. Example:
        // "an" matches "Dana" and "ANNE".
        val searchedContacts = contactsList.filter { searchText.isNotEmpty() && it.name.contains(searchText, true) }
        // invoke(this) runs the results lambda inside the AnimatedVisibility scope.
        AnimatedVisibility(visible = searchFocused) {
            NewMessageHeaderSearchResults(selectedContacts, searchedContacts, showContactDetails, newThreadViewModel)
                .invoke(this)
        }
        // State remembered inside this branch, such as the reply menu flag and the message text,
        // starts over each time the branch leaves composition while the search is focused.
        if (!searchFocused) {
            Row(Modifier.padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = subject,
                    onValueChange = setSubject,
                    modifier = Modifier.weight(1f),
                    label = { Text("Subject") },
                    singleLine = true
                )
                // This flag decides whether the reply-mode dropdown is expanded.
                var replyModeFocused by remember { mutableStateOf(false) }
                Box {
                    TextButton(onClick = { replyModeFocused = true }) {
                        Text("Reply: ${threadType.text}")
                    }
                    // Every ThreadTypes value is offered. Each item's handler is built from
                    // setThreadType, that type and a setter for the menu flag.
                    DropdownMenu(expanded = replyModeFocused, onDismissRequest = { replyModeFocused = false }) {
                        ThreadTypes.values().forEach { type ->
                            DropdownMenuItem(onClick = ReplyModeTypeSelection(setThreadType, type) { replyModeFocused = it }) {
                                // The label lambda is invoked in the menu item's RowScope.
                                ReplyModeTypeLabel(type).invoke(this)
                            }
                        }
                    }
                }
            }
            // The forwarded text is decoded once, for the starting value.
            var messageText by rememberSaveable(stateSaver = TextFieldValue.Saver) {
                // URLDecoder turns escapes back into text, so "Hi%20there" becomes "Hi there" and
                // "+" becomes a space. A malformed escape such as "%Z1" throws
                // IllegalArgumentException.
                mutableStateOf(
                    TextFieldValue(if (forwardMessage != null) URLDecoder.decode(forwardMessage, Charsets.UTF_8.displayName()) else "")
                )
            }
            // This weighted empty Box takes the leftover height, which pushes the entry row to the
            // bottom of the screen.
            Box(Modifier.weight(1f))
            // exceededMaxContacts treats a limit of 0 as no limit. Example: a limit of 5 with 4
            // typed names and 2 selected ids gives 6 recipients, which is over. sendMessage
            // forwards EnterMessageRow's argument as the fourth parameter.
            EnterMessageRow(
                modifier = Modifier.focusRequester(messageFocusRequester),
                setIntentTimestamp = setIntentTimestamp,
                viewModel = newThreadViewModel,
                setSnackbar = snackbarState::setDismissibleSnackbar,
                sendMessage = { newThreadViewModel.sendMessage(messageText.text, threadType, subject, it) },
                messageTextFieldValue = messageText,
                setMessageTextFieldValue = { messageText = it },
                exceededMaxContacts = newThreadViewModel.maxContactsPerThread != 0 &&
                    selectedContacts.size > newThreadViewModel.maxContactsPerThread
            )
        }
    }
}

/**
 * Contact search box with a clear button; while it has focus a back arrow (and the back key)
 * gives the focus up.
 */
@Composable
fun SearchContactTextField(
    modifier: Modifier = Modifier,
    text: String,
    onValueChange: (String) -> Unit,
    setSearchFocused: (Boolean) -> Unit,
    searchFocused: Boolean,
    onDismissFocus: () -> Unit,
    keyboardOptions: KeyboardOptions
) {
    // The back handler is registered only while the field has focus, so otherwise back leaves the
    // screen as usual.
    if (searchFocused) BackHandler(onBack = onDismissFocus)
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        if (searchFocused) {
            // The arrow shows only while focused and gives focus up like the back key does.
            IconButton(onClick = onDismissFocus) { Icon(Icons.Default.ArrowBack, "Back") }
        }
        OutlinedTextField(
            value = text,
            onValueChange = onValueChange,
            modifier = Modifier
                .weight(1f)
                .onFocusChanged { setSearchFocused(it.isFocused) },
            placeholder = { Text("Search contacts") },
            trailingIcon = {
                if (text.isNotEmpty()) {
                    // The clear button shows only when there is text; its handler is built from
                    // onValueChange by ClearSearchTextAction.
                    IconButton(onClick = ClearSearchTextAction(onValueChange)) { Icon(Icons.Default.Clear, "Clear") }
                }
            },
            singleLine = true,
            keyboardOptions = keyboardOptions
        )
    }
}

/**
 * A selected recipient; tapping it removes it from the selection.
 */
@Composable
fun ContactPill(onClick: () -> Unit, name: String) {
    // RoundedCornerShape(50) rounds the corners by 50 percent, which gives a pill. Because
    // clickable comes before padding, the padded area is also tappable.
    Text(
        text = name,
        modifier = Modifier
            .background(MaterialTheme.colors.primary, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = MaterialTheme.colors.onPrimary
    )
}

/**
 * The contacts whose names match the search text; a tap toggles a contact in the recipients.
 */
@Composable
fun SearchedContactsList(
    selectedContacts: List<SelectedContact>,
    searchedContacts: List<MsmContact>,
    showContactDetails: (Int) -> Unit,
    setImage: (Boolean, Int, Int, (Bitmap?) -> Unit) -> Job,
    userContactId: Int,
    toggleContactIdSelected: (Int) -> Unit
) {
    // The item builder is created once per composition from the current lists and is then called
    // for each index. searchedContacts is passed in two argument positions.
    val itemContent = SearchedContactItemContent(
        searchedContacts, showContactDetails, setImage, selectedContacts, userContactId, searchedContacts, toggleContactIdSelected
    )
    LazyColumn(Modifier.fillMaxWidth().padding(horizontal = 4.dp)) {
        // Items are keyed by contactId, so a repeated id in searchedContacts makes LazyColumn
        // throw.
        items(searchedContacts.size, key = { searchedContacts[it].contactId }) { index ->
            itemContent(this, index)
        }
    }
}
