/*
 * Draws one contact row of a circle. It takes the id at the given index of items and finds the
 * matching contact in contactsList. It then renders a ContactRow showing whether that contact is
 * selected, followed by a 1 dp spacer unless the row is the circle's last. Nothing is drawn when
 * no contact has that id.
 */
package com.tallera.secure67.screens.contacts

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.secure67.composables.ContactRow
import com.tallera.secure67.networking.responseClasses.MsmContact
import kotlinx.coroutines.Job

@Composable
internal fun LazyItemScope.ContactsItemsContent(
    it: Int,
    items: List<Any>,
    contactsList: List<MsmContact>,
    showContactDetails: (Int) -> Unit,
    setImage: (Boolean, Int, Int, (Bitmap?) -> Unit) -> Job,
    selectedContactIds: SnapshotStateList<Int>,
    userContactId: Int,
    toggleContactSelected: (contactId: Int) -> Unit,
    circleContactIds: List<Int>
) {
    // The cast to Int runs inside the lookup, so a non-Int item throws once contactsList has any
    // entry.
    items[it].let { item ->
        val contact = contactsList.firstOrNull { contact -> contact.contactId == item as Int }
        contact?.let { contact ->
            val selected = selectedContactIds.contains(contact.contactId)
            // The user's own contact cannot be selected. The toggle lambda is remembered per
            // callback and contact id, so it is reused across recompositions.
            ContactRow(
                contact = contact,
                showContactDetails = showContactDetails,
                setImage = setImage,
                checked = selected,
                selectable = contact.contactId != userContactId,
                toggleContactSelected = remember(toggleContactSelected, contact.contactId) {
                    { toggleContactSelected(contact.contactId) }
                },
                isLastItem = circleContactIds.lastIndex == it
            )
            // The same index is checked against circleContactIds, so with three ids the spacer
            // follows indexes 0 and 1 only.
            if (circleContactIds.lastIndex != it) Spacer(Modifier.height(1.dp))
        }
    }
}
