package com.tallera.secure67.screens.newMessage

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.enums.ThreadTypes
import com.tallera.secure67.models.SelectedContact

// Header of the new-message screen: search field, selected contacts,
// subject field and the bottom row.
@Composable
fun ColumnScope.NewMessageHeader(
    newThreadViewModel: NewThreadViewModel,
    searchFocused: Boolean,
    setSearchFocused: (Boolean) -> Unit,
    focusManager: FocusManager,
    showContactDetails: (Int) -> Unit,
    selectedContacts: List<SelectedContact>,
    enterMessageFocusRequester: FocusRequester,
    subject: String,
    setSubject: (String) -> Unit,
    threadType: ThreadTypes,
    setThreadType: (ThreadTypes) -> Unit,
    openBottomSheet: () -> Unit,
) {
    val contactsList = newThreadViewModel.contactsList.collectAsState()
    val loginResult = newThreadViewModel.loginResult.collectAsState()
    // Search text lives only in this composition and starts empty again when the header leaves and
    // re-enters it.
    val searchText = remember { mutableStateOf("") }
    // Case-insensitive substring match, recomputed on every recomposition. An empty search text
    // matches every contact.
    val filteredContacts = contactsList.value.filter { it.name.contains(searchText.value, true) }

    // Tapping empty header space clears focus without a ripple. The zIndex keeps this elevated
    // surface drawn above its siblings.
    Surface(modifier = Modifier.weight(1f).clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { focusManager.clearFocus() }.zIndex(1f), color = MaterialTheme.colors.lightGraySurface, elevation = 4.dp) {
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            // A limit of 0 means no cap. The banner appears only when the count is above the
            // limit, so reaching it exactly is allowed. With a limit of 5 and 6 contacts selected,
            // it shows "6/5".
            if (loginResult.value.data.configuration.maxContactsPerThread != 0 &&
                selectedContacts.size > loginResult.value.data.configuration.maxContactsPerThread) {
                Row(modifier = Modifier
                    .background(Color.Red)
                    .padding(8.dp)
                    .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = "Max contacts exceeded", Modifier.weight(1f), color = Color.White)
                    Text(text = "${selectedContacts.size}/${loginResult.value.data.configuration.maxContactsPerThread}", color = Color.White)
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            SearchContactTextField(Modifier.padding(horizontal = 8.dp), searchText.value, { searchText.value = it }, { setSearchFocused(it) }, searchFocused, { focusManager.clearFocus() }, KeyboardOptions(imeAction = ImeAction.Next))

            AnimatedVisibility(visible = searchFocused, modifier = Modifier.weight(1f)) {
                searchResults(selectedContacts, filteredContacts, showContactDetails, newThreadViewModel)
            }

            // While search has focus, the selected contacts and bottom row are hidden so the
            // results get the space.
            if (!searchFocused){
                Spacer(modifier = Modifier.height(4.dp))
                // The limit is passed through so the rows can judge the count against the same cap
                // as the banner.
                SelectedContactsRows(
                    selectedContacts,
                    { newThreadViewModel.removeSelectedContact(it) },
                    { newThreadViewModel.selectedContactToCall = it },
                    loginResult.value.data.configuration.maxContactsPerThread,
                    { newThreadViewModel.changeSelectedContactMembership() },
                )
            }
            OutlinedTextField(
                value = subject,
                onValueChange = setSubject,
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .fillMaxWidth(),
                label = { Text(text = "Subject") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = {
                    try {
                        // Compose throws if the requester is not attached to a focusable node.
                        // Catching it keeps the Next key from crashing the screen.
                        enterMessageFocusRequester.requestFocus()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }),
                colors = TextFieldDefaults.outlinedTextFieldColors(backgroundColor = MaterialTheme.colors.surface),
            )
            Spacer(modifier = Modifier.height(4.dp))

            if (!searchFocused) {
                // Focus is cleared as the sheet opens so no text field keeps the keyboard up
                // behind it.
                NewMessageHeaderBottomRow({
                    openBottomSheet()
                    focusManager.clearFocus()
                }, threadType, setThreadType)
            }
        }
    }
}
