/*
 * Renders the contacts screen from ContactsViewModel state. While contacts are loading it shows
 * only a loading dialog; otherwise it shows a Scaffold with a search and selection top bar, a
 * message button that appears once any contact is selected, and the contact column. The search
 * text lives in local remembered state and filters contacts by name. Refreshing, selecting
 * contacts and editing circles are all handed to the view model.
 */
package com.tallera.secure67.screens.contacts

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Message
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.secure67.models.Circle
import com.tallera.secure67.networking.responseClasses.MsmContact

@Composable
fun ContactsScreen(
    contactsViewModel: ContactsViewModel,
    navigateToNewMessage: () -> Unit,
    openDrawer: () -> Unit,
    showContactDetails: (Int) -> Unit,
    sortedCircles: List<Circle>,
) {
    // Kept as the State object itself and read only as refresh.value when handed to the column.
    val refresh = contactsViewModel.isRefreshing
    val loading by contactsViewModel.contactsLoading.collectAsState()
    val contactsList by contactsViewModel.contactsList.collectAsState()
    // Starts empty, so every name matches the filter below and searchActive is false until the
    // user types.
    val (text, setText) = remember { mutableStateOf("") }
    // Rebuilt on every recomposition without remember. The match is a case-insensitive substring
    // test, so "an" keeps both "Anna" and "Dan".
    val searchedContacts = ArrayList<MsmContact>()
    for (contact in contactsList) {
        if (contact.name.contains(text, true)) searchedContacts.add(contact)
    }
    // Readers see only the boolean, so going from one to two selected ids leaves it true. The
    // remember key is the selectedContactIds object, not its contents.
    val contactsSelected by remember(contactsViewModel.selectedContactIds) {
        derivedStateOf { contactsViewModel.selectedContactIds.size > 0 }
    }
    // While loading, the dialog replaces the whole Scaffold, so neither the search bar nor the
    // list is composed.
    if (loading)
        LoadingMsmDialog()
    else
        Scaffold(
            topBar = {
                ContactsTopBar(
                    openDrawer = openDrawer,
                    searchText = text,
                    setSearchText = setText,
                    contactsSelected = contactsSelected,
                    canEditPersonalCircle = contactsViewModel.loginResult.collectAsState().value.data.configuration.allowUserEditPersonalCircle,
                    addContactsToCircle = { contactsViewModel.addContactsToUserCircle(hideDropdown = it) },
                    deleteContactsFromCircle = {
                        contactsViewModel.deleteContactsFromUserCircle(hideDropdown = it)
                    }
                )
            },
            floatingActionButton = {
                if (contactsSelected)
                    FloatingActionButton(
                        onClick = navigateToNewMessage,
                        content = { Icon(Icons.Default.Message, null) }
                    )
            }
        ) {
            // Applies the Scaffold's inner padding so the list is laid out below the top bar.
            Column(Modifier.padding(it)) {
                // Passes both the full contactsList and the name-filtered searchedContacts, along
                // with the searchActive flag derived from the search text.
                ContactsColumn(
                    contactsList = contactsList,
                    isRefreshing = refresh.value,
                    refreshContacts = contactsViewModel::refreshContacts,
                    circles = sortedCircles,
                    selectedContactIds = contactsViewModel.selectedContactIds,
                    searchedContacts = searchedContacts,
                    setImage = contactsViewModel.setImage,
                    loginResult = contactsViewModel.loginResult,
                    toggleContactSelected = contactsViewModel::toggleContactSelected,
                    userContactId = contactsViewModel.account.contactId,
                    searchActive = text.isNotEmpty(),
                    showContactDetails = showContactDetails,
                )
            }
        }
}
