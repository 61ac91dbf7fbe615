/*
 * Lists each account with its message count as a tappable drawer row. Tapping a row for another
 * license stores that license in the config and asks the view model to reset the app to main.
 * Tapping the current account's row only closes the drawer. The current account's row is marked by
 * an overlay, and dividers separate the rows.
 */
package com.tallera.secure68.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.BoxOverlay
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.getMessageCount.MessageCount
import com.tallera.secure68.ReleaseViewModel

@Composable
fun GroupsAccountsContent(
  accountsWithCount: List<MessageCount>,
  releaseViewModel: ReleaseViewModel,
  closeDrawer: () -> Unit,
) {

  // The index is used only to leave out the divider after the last row. An empty list renders
  // nothing.
  accountsWithCount.forEachIndexed { index, accountMessageCount ->
    Box(modifier = Modifier) {
      Row(
        modifier = Modifier
          .clickable {
            // switching to another account resets the app, selecting the current one just closes the drawer
            if (DataAccess.Config().currentLicense != accountMessageCount.account.license) {
              DataAccess.Config().currentLicense = accountMessageCount.account.license
              releaseViewModel.actions.resetAppToMain()
            } else {
              closeDrawer()
            }
          }
          .padding(8.dp)
          .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
      ) {
        // weight(1f) gives the name all leftover width, which pushes the count to the row's right
        // end.
        Text(
          modifier = Modifier.weight(1f),
          text = accountMessageCount.account.systemName
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
          text = accountMessageCount.messageCountValue,
          color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f)
        )
      }
      // The overlay is enabled on each row whose license equals the current one. That is checked
      // again on each recomposition.
      BoxOverlay(enabled = DataAccess.Config().currentLicense == accountMessageCount.account.license)
    }
    // With n accounts this draws n-1 dividers. For example, 3 accounts get dividers after index 0
    // and index 1 only.
    if (index != accountsWithCount.size - 1)
      Divider()
  }
}
