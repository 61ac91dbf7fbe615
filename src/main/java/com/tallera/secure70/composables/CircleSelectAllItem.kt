/*
 * Renders a circle's select-all row. It is checked when circle.containsAll reports true for the
 * selected recipients, and its toggle passes the shared selection to toggleSelectAllCircle.
 */
package com.tallera.secure70.composables

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.secure70.models.Circle
import com.tallera.secure70.models.SelectedRecipientsList

class CircleSelectAllItem(
    private val circle: Circle,
    private val selectedRecipients: SelectedRecipientsList,
) {
    @Composable
    fun LazyItemScope.Content() {
        CircleSelectAllRow(
            toggleSelectAll = { circle.toggleSelectAllCircle(selectedRecipients) },
            checked = circle.containsAll(selectedRecipients),
        )
        // This is the same 1 dp gap that RecipientItemContent leaves between recipient rows.
        Spacer(Modifier.height(1.dp))
    }
}
