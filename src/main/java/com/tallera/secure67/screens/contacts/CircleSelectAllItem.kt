/*
 * Renders a circle's select-all row, then a 1 dp spacer. The row's checked state and its toggle
 * both use the same snapshot list of selected contact ids. That list is passed to the circle's own
 * methods.
 */
package com.tallera.secure67.screens.contacts

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.secure67.models.Circle

@Composable
fun LazyItemScope.CircleSelectAllItem(
    circle: Circle,
    selectedContactIds: SnapshotStateList<Int>
) {
    CircleSelectAllRow(
        toggleSelectAll = { circle.toggleSelectAllCircle(selectedContactIds) },
        checked = circle.containsAll(selectedContactIds)
    )
    Spacer(Modifier.height(1.dp))
}
