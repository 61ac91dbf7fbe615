/*
 * Renders a single contact search result with ContactRow, deriving its checked, selectable and
 * position flags from the constructor state. The composable invoke is called with a lazy-list item
 * index, which picks the contact from items.
 */
package com.tallera.secure68.screens.contacts

import android.graphics.Bitmap
import kotlinx.coroutines.Job
import android.widget.ImageView
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.secure68.composables.ContactRow
import com.tallera.secure68.networking.responseClasses.MsmContact

// One row of the contact search results, followed by a 1dp spacer.
class SearchContactItem(
    private val items: List<MsmContact>,
    private val showContactDetails: (Int) -> Unit,
    private val setImage: (Boolean, Int, Int, (Bitmap?) -> Unit) -> Job,
    private val selectedContacts: SnapshotStateList<Int>,
    private val userContactId: Int,
    private val searchContacts: MutableList<MsmContact>,
    private val toggleContactSelected: (MsmContact) -> Unit,
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, otherwise the list access throws.
        val contact = items[index]
        // checked reads the snapshot list, so toggling a selection recomposes the row; selectable
        // is false only for the contact whose id equals userContactId; isLastItem compares index
        // with searchContacts' last index, not items'.
        ContactRow(
            contact = contact,
            showContactDetails = showContactDetails,
            setImage = setImage,
            checked = selectedContacts.contains(element = contact.contactId),
            selectable = userContactId != contact.contactId,
            toggleContactSelected = { toggleContactSelected(contact) },
            isFirstItem = index == 0,
            isLastItem = index == searchContacts.lastIndex
        )
        Spacer(modifier = Modifier.height(1.dp))
    }
}
