/*
 * Renders one lazy-list item as a wrapping row of selected-contact pills. items holds one group
 * per index, and FlowRow lays out the group at index with 4 dp between pills in both directions.
 * SelectedContactPills gives each pill the toggle callback that matches the entry's kind.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.tallera.secure70.models.SelectedContactWithName
import com.google.accompanist.flowlayout.FlowRow

class SelectedContactsFlowItem(
    private val items: List<List<SelectedContactWithName>>,
    private val toggleContactIdSelected: (Int) -> Unit,
    private val toggleContactNameSelected: (String) -> Unit,
    private val toggleRoleSelected: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int)
    {
        val list = items[index]
        FlowRow(
            mainAxisSpacing = 4.dp,
            crossAxisSpacing = 4.dp
        ) {
            SelectedContactPills(
                contacts = list,
                toggleContactIdSelected = toggleContactIdSelected,
                toggleContactNameSelected = toggleContactNameSelected,
                toggleRoleSelected = toggleRoleSelected
            )()
        }
    }
}
