package com.tallera.secure67.screens.contacts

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

@Composable
private fun LazyItemScope.ContactsItemsContent(
    it: Int,
    items: List<Any>,
    contactsList: List<MsmContact>,
    showContactDetails: (MsmContact) -> Unit,
    setImage: (contact: MsmContact, size: Int?, modifier: Modifier?, onError: (() -> Unit)?) -> Unit,
    selectedContactIds: SnapshotStateList<Int>,
    userContactId: Int,
    toggleContactSelected: (contactId: Int) -> Unit,
    circleContactIds: List<Int>
) {
    items[it].let { item ->
        val contact = contactsList.firstOrNull { contact -> contact.contactId == item as Int }
        contact?.let { contact ->
            val selected = selectedContactIds.contains(contact.contactId)
            ContactRow(
                contact = contact,
                clickAvatar = showContactDetails,
                setImage = setImage,
                selected = selected,
                deviceToDeviceAllowed = contact.contactId != userContactId,
                toggleSelectContact = remember(toggleContactSelected, contact.contactId) {
                    { toggleContactSelected(contact.contactId) }
                },
                isLast = circleContactIds.lastIndex == it
            )
            // it is compared with circleContactIds positions, so only the circle's last row gets
            // isLast and no 1.dp gap.
            if (circleContactIds.lastIndex != it) Spacer(Modifier.height(1.dp))
        }
    }
}
