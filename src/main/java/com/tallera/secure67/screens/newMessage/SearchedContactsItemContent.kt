/*
 * Renders one row of a lazy contact list: the contact at the given index is drawn as a ContactRow,
 * and its checked state comes from the current selection. The class holds the list data and
 * callbacks. The lazy list calls invoke once per index, so the index must lie within items.
 */
package com.tallera.secure67.screens.newMessage

import android.graphics.Bitmap
import kotlinx.coroutines.Job
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.secure67.composables.ContactRow
import com.tallera.secure67.models.SelectedContact
import com.tallera.secure67.networking.responseClasses.MsmContact

internal class SearchedContactsItemContent(
    private val items: List<MsmContact>,
    private val showContactDetails: (Int) -> Unit,
    private val setImage: (Boolean, Int, Int, (Bitmap?) -> Unit) -> Job,
    private val selectedContacts: List<SelectedContact>,
    private val userContactId: Int,
    private val toggleContactIdSelected: (Int) -> Unit,
    private val searchedContacts: List<MsmContact>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val contact = items[index]
        // Only contacts chosen by id count as selected, so a selection made by name never checks a
        // row, even when the name matches.
        val isSelected = selectedContacts.filterIsInstance<SelectedContact.ById>().any {
            it.contactId == contact.contactId
        }
        // The user's own contact cannot be toggled
        val enabled = contact.contactId != userContactId
        // The lambda captures this row's contact id, so each click toggles only that contact.
        val pillClickListener = { toggleContactIdSelected(contact.contactId) }
        ContactRow(
            contact = contact,
            showContactDetails = showContactDetails,
            setImage = setImage,
            checked = isSelected,
            selectable = enabled,
            toggleContactSelected = pillClickListener,
            isLastItem = index == searchedContacts.lastIndex,
            color = MaterialTheme.colors.surface
        )
        // A one-dp gap separates consecutive rows.
        Spacer(modifier = Modifier.height(1.dp))
    }
}
