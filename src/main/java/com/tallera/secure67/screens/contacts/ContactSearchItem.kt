/*
 * Renders one row of the contact search results. The LazyColumn calls it with a LazyItemScope and
 * an index, and it looks up that contact and works out whether the row is checked, selectable,
 * first or last. It passes those flags and the callbacks to ContactRow and then adds a 1dp gap.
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

/**
 * Composable called on LazyColumn rows of the contact search results
 */
class ContactSearchItem(
    private val contacts: List<MsmContact>,
    private val showContactDetails: (Int) -> Unit,
    private val setImage: (Boolean, Int, Int, (Bitmap?) -> Unit) -> Job,
    private val selectedContacts: SnapshotStateList<Int>,
    private val userContactId: Int,
    private val toggleContactSelected: (Int) -> Unit,
    private val searchContacts: List<MsmContact>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within contacts, or this lookup throws.
        val contact = contacts[index]
        // Reading the SnapshotStateList during composition makes this row recompose whenever the
        // selection list changes.
        val selected = selectedContacts.contains(contact.contactId)
        // the user's own contact cannot be selected
        val showCheckbox = contact.contactId != userContactId
        // Keyed on the callback and the contact, so ContactRow receives the same wrapper instance
        // across recompositions until either one changes.
        val toggleSelect = remember(toggleContactSelected, contact) {
            SearchContactSelectLambda(toggleContactSelected, contact)
        }
        val topItem = index == 0
        // The last-row flag is measured against searchContacts: with 5 entries, only index 4 is
        // last.
        val bottomItem = index == searchContacts.lastIndex
        ContactRow(
            contact = contact,
            showContactDetails = showContactDetails,
            setImage = setImage,
            checked = selected,
            selectable = showCheckbox,
            toggleContactSelected = toggleSelect,
            isFirstItem = topItem,
            isLastItem = bottomItem,
        )
        // Each row is followed by this 1dp spacer.
        Spacer(modifier = Modifier.height(1.dp))
    }
}
