package com.tallera.secure67.screens.newMessage

import android.graphics.Bitmap
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.secure67.models.SelectedContact
import com.tallera.secure67.networking.responseClasses.MsmContact
import kotlinx.coroutines.Job

//region header

private fun headerText(headerBody: MutableState<String>): String {
    // Returns the text currently held, without changing the state.
    return headerBody.value
}

//endregion

//region searched contacts

@Composable
fun SearchedContactsList(
    selectedContacts: List<SelectedContact>,
    searchedContacts: List<MsmContact>,
    showContactDetails: (Int) -> Unit,
    setImage: (highResolution: Boolean, originalId: Int, placeHolder: Int, onBitmap: (Bitmap) -> Unit) -> Job,
    userContactId: Int,
    toggleContactIdSelected: (Int) -> Unit) {
    // Lists contact search results with 8dp side padding and 8dp bottom padding. Each row receives
    // the full result list and its index along with the selection state and callbacks.
    LazyColumn(
        modifier = Modifier.padding(horizontal = 8.dp),
        contentPadding = PaddingValues(bottom = 8.dp),
        content = {
            // Placeholder row when the search found nothing
            if (searchedContacts.isEmpty()) {
                // itemsIndexed adds no rows for an empty list, so this placeholder is then the
                // only item shown.
                item {
                    EmptySearchList()
                }
            }
            itemsIndexed(searchedContacts) { index, contact ->
                SearchedContactItem(index, contact, searchedContacts, showContactDetails, setImage,
                    selectedContacts, userContactId, toggleContactIdSelected)
            }
        },
    )
}
//endregion
