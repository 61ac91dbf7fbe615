/*
 * Shows the contacts screen: a loading dialog while the view model reports contacts loading,
 * otherwise a scaffold with a search top bar, a list of circles, and a send button. The search
 * text lives here and is shared by the top bar, which writes it, and the contacts column, which
 * reads it; the view model is passed to both.
 */
package com.tallera.secure70.screens.contacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.common.composables.lightGraySurface
import com.tallera.secure70.composables.ContactsColumn
import com.tallera.secure70.models.Circle

@Composable
fun ContactsScreen(
    contactsViewModel: ContactsViewModel,
    navigateToNewMessage: () -> Unit,
    openDrawer: () -> Unit,
    showContactDetails: (recipientId: Int) -> Unit,
    sortedCircles: List<Circle>
) {
    val loading by contactsViewModel.contactsLoading.collectAsState()
    val contactUiState by contactsViewModel.contactUiState.collectAsState()
    // Keyed on the selectedRecipients object, so a new collection rebuilds the derived value;
    // readers recompose only when it flips between empty and non-empty.
    val contactsSelected by remember(contactsViewModel.selectedRecipients) {derivedStateOf {contactsViewModel.selectedRecipients.size > 0}}
    // Declared above the loading branch, so the typed query survives a loading phase; plain
    // remember does not keep it across configuration changes.
    var searchText by remember { mutableStateOf("") }
    if (loading)
        LoadingMsmDialog()
    else
        Scaffold(
            topBar = { ContactsTopBar(openDrawer,contactsSelected, searchText, contactUiState, {searchText = it}, contactsViewModel) },
            floatingActionButton = {
                if (contactsSelected) {
                    // Composed only while at least one recipient is selected, so the button
                    // disappears when the selection empties.
                    FloatingActionButton(onClick = navigateToNewMessage) {
                        Icon(Icons.Filled.Send, contentDescription = null)
                    }
                }
            },
            content = {
                Column(
                    modifier = Modifier
                        .padding(it)
                        .background(MaterialTheme.colors.lightGraySurface),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start


                ) {
                    // Sits inside the scaffold's inner padding, which keeps the list clear of the
                    // top bar.
                    ContactsColumn(sortedCircles, searchText, showContactDetails,contactsViewModel)
                }
            }
        )
}
