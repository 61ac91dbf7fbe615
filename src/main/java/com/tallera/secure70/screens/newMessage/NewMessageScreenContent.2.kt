package com.tallera.secure70.screens.newMessage

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.tallera.common.composables.getLightGraySurface
import com.tallera.secure70.R
import com.tallera.secure70.models.SelectedContactWithName

// Header of the new message screen: collects the contact, role and login state,
// filters the recipients by the search text, and lays out the search field,
// the selected contacts and the subject field inside a surface.
@Composable
fun ColumnScope.NewMessageHeader(
    newThreadViewModel: NewThreadViewModel,
    searchFocused: Boolean,
    setSearchFocused: (Boolean) -> Unit,
    focusManager: FocusManager,
    showContactDetails: (contactId: Int) -> Unit,
    showRoleDetails: (roleId: Int) -> Unit,
    selectedContacts: List<SelectedContactWithName>,
    enterMessageFocusRequester: FocusRequester,
    openBottomSheet: () -> Unit,
) {
    val contacts = newThreadViewModel.contactsList.collectAsState()
    val roles = newThreadViewModel.rolesList.collectAsState()

    // Keyed on both lists, so the merged, name-sorted list is rebuilt only when contacts or roles
    // change, not on every keystroke in the search field.
    val searchableRecipients by remember(contacts.value, roles.value) {
        derivedStateOf {
            (contacts.value + roles.value).sortedBy {
                it.name
            }
        }
    }

    val loginResult = newThreadViewModel.loginResult.collectAsState()

    val searchText = remember { mutableStateOf("") }
    // Runs on every recomposition, with a case-insensitive match. An empty search text matches
    // every name, so all recipients are listed until something is typed.
    val recipients = searchableRecipients.filter { it.name.contains(searchText.value, true) }
    Surface(
        Modifier
            .weight(1f)
            .clickable(indication = null, interactionSource = remember {
                MutableInteractionSource()
            }) {
                focusManager.clearFocus()
            }
            .zIndex(1f),
        color = getLightGraySurface(MaterialTheme.colors),
        elevation = 4.dp,
    ) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val maxContactsPerThread =
                loginResult.value.configuration.maxContactsPerThread

            // A limit of 0 means no limit, so the banner never shows then. Otherwise it shows only
            // when the count is strictly over the limit: 6 selected with a limit of 5 shows "6/5",
            // but 5 of 5 shows nothing.
            if (maxContactsPerThread != 0 && selectedContacts.size > maxContactsPerThread) {
                // display the error for contact capacity exceeded
                Row(
                    Modifier
                        .background(Color.Red)
                        .padding(8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "Max contacts exceeded",
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                    )
                    Text("${selectedContacts.size}/$maxContactsPerThread", color = Color.White)
                }
            }

            Spacer(modifier = Modifier.height(4.dp))
            SearchContactTextField(
                Modifier.padding(horizontal = 8.dp),
                searchText.value,
                {
                    searchText.value = it
                },
                {
                    setSearchFocused(it)
                },
                searchFocused,
                { focusManager.clearFocus() },
                KeyboardOptions(imeAction = ImeAction.Next),
            )

            AnimatedVisibility(visible = searchFocused, modifier = Modifier.weight(1f)) {
                NewMessageSearchResults(
                    newThreadViewModel = newThreadViewModel,
                    recipients,
                    showContactDetails = showContactDetails,
                    showRoleDetails = showRoleDetails,
                )
            }
            // While the search field is focused, the selected contacts and the bottom row are
            // hidden, so the search results take their place.
            if (!searchFocused) {
                Spacer(modifier = Modifier.height(4.dp))
                SelectedContactsRows(
                    selectedContacts = selectedContacts,
                    onContactRemoved = {
                        newThreadViewModel.removeRecipient(it)
                    },
                    onContactAdded = {
                        newThreadViewModel.addRecipient(it)
                    },
                    onSelectedRecipientsChanged = {
                        newThreadViewModel.selectedRecipients.value = it
                    },
                    maxContactsPerThread = loginResult.value.configuration.maxContactsPerThread,
                    onSelectionCleared = { newThreadViewModel.clearSelection() })
            }
            OutlinedTextField(
                value = newThreadViewModel.subject.value,
                onValueChange = {
                    newThreadViewModel.subject.value = it
                },
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .fillMaxWidth(),
                label = {
                    Text(stringResource(R.string.Subject_label))
                },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(onNext = {
                    enterMessageFocusRequester.requestFocus()
                }),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    backgroundColor = MaterialTheme.colors.surface
                )
            )
            Spacer(modifier = Modifier.height(4.dp))
            if (!searchFocused)
                NewMessageHeaderBottomRow(
                    {
                        // Clears focus before the sheet opens, so no text field stays focused
                        // behind it.
                        focusManager.clearFocus()
                        openBottomSheet()
                    },
                    newThreadViewModel.threadType.value,
                    { newThreadViewModel.threadType.value = it })
        }
    }
}
