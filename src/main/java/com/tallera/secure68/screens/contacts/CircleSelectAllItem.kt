/*
 * Draws the select-all row for one circle, followed by a one-dp gap. Its checkbox mirrors
 * circle.containsAll(selectedContactIds).
 */
package com.tallera.secure68.screens.contacts

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.secure68.models.Circle

class CircleSelectAllItem(
    private val circle: Circle,
    private val selectedContactIds: SnapshotStateList<Int>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // Toggling hands the shared snapshot list to the circle, so the change recomposes every
        // reader of selectedContactIds.
        CircleSelectAllRow(
            toggleSelectAll = { circle.toggleSelectAllCircle(selectedContactIds) },
            checked = circle.containsAll(selectedContactIds)
        )
        Spacer(modifier = Modifier.height(1.dp))
    }

}
