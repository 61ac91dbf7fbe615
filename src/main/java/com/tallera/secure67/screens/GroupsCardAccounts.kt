/*
 * Renders one clickable row per account in the drawer, showing the account's system name and
 * message count, and lets the user switch the active license. Each row compares the account's
 * license with DataAccess.Config().currentLicense. When they differ, the new license is written
 * back and the app is reset to its main screen through the view model's actions; when they match,
 * only closeDrawer runs. The same comparison drives the BoxOverlay drawn over the row, and
 * dividers separate consecutive rows.
 */
package com.tallera.secure67.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import com.tallera.secure67.ReleaseViewModel

internal class GroupsCardAccounts(
    private val accountsWithCount:List<MessageCount>,
    private val releaseViewModel: ReleaseViewModel,
    private val closeDrawer:() -> Unit
) {
    /**
     * An empty list renders nothing; rows appear in the list's order.
     */
    @Composable operator fun invoke(){
        accountsWithCount.forEachIndexed { index, accountWithCount ->
            Box(
                contentAlignment = Alignment.TopStart,
            ) {
                Row(
                    modifier = Modifier
                        .clickable {
                            // Switching to another account resets the app; tapping the current one just closes the drawer
                            if (DataAccess.Config().currentLicense != accountWithCount.account.license) {
                                DataAccess.Config().currentLicense =
                                    accountWithCount.account.license
                                releaseViewModel.actions.resetAppToMain()
                            } else {
                                closeDrawer()
                            }
                        }
                        .padding(8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1 lets the name take all width left after the count, pushing the
                    // count to the row's end.
                    Text(
                        text = accountWithCount.account.systemName,
                        modifier = Modifier.weight(1f)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = accountWithCount.messageCountValue,
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f),
                    )
                }
                // Drawn after the Row inside the same Box, so it sits on top of it; it is enabled
                // only on the active account's row.
                BoxOverlay(
                    enabled = DataAccess.Config().currentLicense == accountWithCount.account.license
                )
            }
            // No divider follows the last row, so three accounts give two dividers.
            if(index != accountsWithCount.size - 1){
                Divider()
            }
        }
    }
}
