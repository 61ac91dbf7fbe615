/*
 * Renders one lazy list item as a FlowRow of contact pills for the group of selected contacts at
 * that index. Pills are spaced 4dp apart on both axes, so they wrap onto new lines when the row
 * fills.
 */
package com.tallera.secure68.screens.newMessage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.google.accompanist.flowlayout.FlowRow
import com.tallera.secure68.models.SelectedContact

class SelectedContactRowItem(
  private val items: List<List<SelectedContact>>,
  private val toggleContactIdSelected: (Int) -> Unit,
  private val toggleContactNameSelected: (String) -> Unit
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val contacts = items[index]
    FlowRow(
      mainAxisSpacing = 4.dp,
      crossAxisSpacing = 4.dp
    ) {
      // A new SelectedContactPills is built on each composition and invoked immediately inside the
      // FlowRow's content.
      SelectedContactPills(contacts, toggleContactIdSelected, toggleContactNameSelected).invoke()
    }
  }
}
