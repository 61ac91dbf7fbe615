/*
 * Renders one lazy-list item as a wrapping row of contact pills, one pill for each selection in
 * the inner list at the given index. Clicking a pill toggles that contact's selection through the
 * id callback or the name callback, depending on how the contact was chosen.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.unit.dp

import com.google.accompanist.flowlayout.FlowRow

import com.tallera.secure67.models.SelectedContact

internal class SelectedContactsRowItem(
    private val items: List<List<SelectedContact>>,
    private val toggleContactIdSelected: (Int) -> Unit,
    private val toggleContactNameSelected: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Each item is a group of selections, and the whole group is laid out in one flow row.
        val selectedContact = items[index]
        FlowRow(
            mainAxisSpacing = 4.dp,
            crossAxisSpacing = 4.dp
        ) {
            selectedContact.forEach {
                // Pills are keyed by contact id, or by name for contacts picked by name
                if (it is SelectedContact.ById) {
                    // Keying by id ties each pill's composition state to its contact when the list
                    // reorders or shrinks.
                    key(it.contactId) {
                        ContactPill(
                            toggleContactSelected = { toggleContactIdSelected(it.contactId) },
                            name = it.name
                        )
                    }
                } else {
                    // Any selection that is not ById is treated as ByName here.
                    it as SelectedContact.ByName
                    key(it.name) {
                        ContactPill(
                            toggleContactSelected = { toggleContactNameSelected(it.name) },
                            name = it.name
                        )
                    }
                }
            }
        }
    }
}
