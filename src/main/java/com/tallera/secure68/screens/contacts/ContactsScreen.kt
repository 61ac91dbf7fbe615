/*
 * Shows the contacts screen. While the view model reports loading, only a loading dialog appears.
 * Otherwise a scaffold holds a search and selection top bar, the contact column, and a new-message
 * button that appears only while contacts are selected. The search text lives in local state and
 * filters contacts by name, ignoring case. Contact data, selection, refresh, circle edits and
 * images come from the view model.
 */
package com.tallera.secure68.screens.contacts

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.secure68.models.Circle

@Composable
fun ContactsScreen(
    contactsViewModel: ContactsViewModel,
    navigateToNewMessage: () -> Unit,
    openDrawer: () -> Unit,
    showContactDetails: (Int) -> Unit,
    sortedCircles: List<Circle>
) {
    // Collecting as state makes the screen recompose whenever the view model emits a new loading
    // flag or contact list.
    val contactsLoading by contactsViewModel.contactsLoading.collectAsState()
    val contactsList by contactsViewModel.contactsList.collectAsState()
    val (searchText, setSearchText) = remember { mutableStateOf("") }
    // Recomputed on each recomposition. An empty search keeps every contact because any name
    // contains the empty string. For example, "an" matches "Dana".
    val searchedContacts = contactsList.filter { it.name.contains(searchText, ignoreCase = true) }
    val selectedContactIds = contactsViewModel.selectedContactIds
    // The selection is reduced to one boolean that drives both the top bar actions and the
    // floating button. It is remembered per selection object.
    val contactsSelected = remember(selectedContactIds) {
        derivedStateOf {
            contactsViewModel.selectedContactIds.size > 0
        }
    }

    // While loading, the whole scaffold is replaced rather than overlaid.
    if (contactsLoading) LoadingMsmDialog()
    else Scaffold(
        topBar = {
            ContactsTopBar(
                openDrawer,
                searchText,
                setSearchText,
                contactsSelected.value,
                contactsViewModel.loginResult.collectAsState().value.data.configuration.allowUserEditPersonalCircle,
                { contactsViewModel.addContactsToUserCircle(hideDropdown = it) },
                { contactsViewModel.deleteContactsFromUserCircle(hideDropdown = it) }
            )
        },
        floatingActionButton = {
            if (contactsSelected.value) FloatingActionButton(onClick = navigateToNewMessage) { Icon(Icons.Default.Create, "New message") }
        }
    ) { innerPadding ->
        Column(modifier = Modifier.padding(innerPadding)) {
            // Receives both the full and the filtered list. searchActive is true for any non-empty
            // search text.
            ContactsColumn(
                contactsList = contactsList,
                isRefreshing = contactsViewModel.isRefreshing.value,
                refreshContacts = contactsViewModel::refreshContacts,
                circles = sortedCircles,
                selectedContactIds = selectedContactIds,
                searchedContacts = searchedContacts,
                setImage = contactsViewModel.setImage,
                loginResult = contactsViewModel.loginResult,
                toggleContactSelected = contactsViewModel::toggleContactSelected,
                userContactId = contactsViewModel.account.contactId,
                searchActive = searchText.isNotEmpty(),
                showContactDetails = showContactDetails
            )
        }
    }
}
