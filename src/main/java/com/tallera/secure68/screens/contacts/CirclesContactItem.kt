/*
 * Draws one contact row of a circle. It looks up the contact id at the given index among the
 * contacts, and shows nothing if no contact matches. The row's checkbox follows
 * selectedContactIds, and the user's own contact cannot be selected. A one-dp spacer separates the
 * rows.
 */
package com.tallera.secure68.screens.contacts

import android.graphics.Bitmap
import kotlinx.coroutines.Job
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.secure68.composables.ContactRow
import com.tallera.secure68.networking.responseClasses.MsmContact

class CirclesContactItem(
    private val items: List<Int>,
    private val contactsList: List<MsmContact>,
    private val showContactDetails: (Int) -> Unit,
    private val setImage: (Boolean, Int, Int, (Bitmap?) -> Unit) -> Job,
    private val selectedContactIds: SnapshotStateList<Int>,
    private val userContactId: Int,
    private val toggleContactSelected: (Int) -> Unit,
    private val circleContactIds: List<Int>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index is a position in items, and it is also compared below against
        // circleContactIds.lastIndex.
        val contactId = items[index]
        // This is a linear search, so the cost grows with the size of contactsList for every row.
        val contact = contactsList.firstOrNull { c -> c.contactId == contactId }
        if (contact != null) {
            val selected = selectedContactIds.contains(contactId)
            // Rows whose contact id equals userContactId are shown but are not selectable.
            val isOtherUser = contactId != userContactId
            ContactRow(
                contact = contact,
                showContactDetails = showContactDetails,
                setImage = setImage,
                checked = selected,
                selectable = isOtherUser,
                toggleContactSelected = remember(toggleContactSelected, contactId) { { toggleContactSelected(contactId) } },
                isLastItem = circleContactIds.lastIndex == index
            )
            // The last row (index equal to lastIndex) gets no trailing spacer, so no gap is left
            // after the circle's final contact.
            if (circleContactIds.lastIndex != index) Spacer(Modifier.height(1.dp))
        }
    }
}
