/*
 * Shows recipient search results for a new message as a scrolling list. SearchedContactsList lays
 * out one row per entry of searchedRecipients. It builds each row by passing the whole list, the
 * selection state, the image controller, the detail callbacks and userContactId to
 * SearchedRecipientItem, then calls the result with the item scope and the row index.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.models.Recipient
import com.tallera.secure70.models.SelectedRecipientsList

//region Private Functions
private fun readNewMessageHeader(isMessageThreadExist: MutableState<String>) = isMessageThreadExist.value
//endregion

//region Components
@Composable
fun SearchedContactsList(
    selectedRecipientsList: SelectedRecipientsList,
    searchedRecipients: List<Recipient>,
    showContactDetails: (Int) -> Unit,
    showRoleDetails: (Int) -> Unit,
    contactImageController: ContactImageController,
    userContactId: Int
) {
    // Content padding sits inside the scrolling area, so the 8dp bottom gap scrolls into view
    // after the last row instead of staying fixed to the viewport edge.
    LazyColumn(modifier = Modifier.padding(horizontal = 8.dp), contentPadding = PaddingValues(bottom = 8.dp)) {
        // The header item appears only when the result list is empty; with any results the column
        // holds recipient rows alone.
        if (searchedRecipients.isEmpty()) {
            item {
                SearchedContactsListHeaderItem()
            }
        }

        // Keys are the recipient's own key, so item state follows a contact or role when search
        // results reorder.
        itemsIndexed(
            searchedRecipients,
            key = { _, recipient -> recipient.key }
        ) { index, _ ->
            SearchedRecipientItem(
                items = searchedRecipients,
                showContactDetails = showContactDetails,
                showRoleDetails = showRoleDetails,
                contactImageController = contactImageController,
                selectedRecipientsList = selectedRecipientsList,
                userContactId = userContactId,
                searchedRecipients = searchedRecipients
            )(this, index)
        }
    }
}
//endregion
