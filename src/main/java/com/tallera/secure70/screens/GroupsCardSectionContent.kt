/*
 * Draws one clickable row per account in the drawer, showing its system name and its message
 * count. Rows are separated by dividers, and an overlay marks the row whose license matches the
 * license stored in the config. A click on another account's row writes that license to the config
 * and resets the app to its main screen. A click on the current account's row only closes the
 * drawer.
 */
package com.tallera.secure70.screens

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
import com.tallera.secure70.ReleaseViewModel

@Suppress("FunctionName")
private class GroupsCardSectionContent(
    val accountsWithCount: List<MessageCount>,
    val releaseViewModel: ReleaseViewModel,
    val closeDrawer: () -> Unit
) {
    @Composable
    operator fun invoke() {
        accountsWithCount.forEachIndexed { index, each ->
            Box {
                Row(
                    modifier = Modifier
                        .clickable(
                            onClick = {
                                // Switching to another account resets the app; the current one just closes the drawer
                                if (DataAccess.Config().currentLicense != each.account.license) {
                                    // The license is written before resetAppToMain is called, so
                                    // the reset runs with the new account already in the config.
                                    DataAccess.Config().currentLicense = each.account.license
                                    releaseViewModel.actions.resetAppToMain()
                                } else {
                                    closeDrawer()
                                }
                            }
                        )
                        .padding(8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the name all the width the spacer and count leave over,
                    // which pushes the count to the end of the row.
                    Text(
                        text = each.account.systemName,
                        modifier = Modifier.weight(1f)
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    // messageCountValue is shown as given, dimmed to 60% of the onSurface color.
                    Text(
                        text = each.messageCountValue,
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f)
                    )
                }
                // Placed after the Row in the same Box, so it draws on top of that row. It is
                // enabled only when this row's license equals the current one, and the config is
                // read again on each recomposition.
                BoxOverlay(enabled = DataAccess.Config().currentLicense == each.account.license)
            }
            // Dividers go only between rows. With three accounts, indices 0 and 1 get one and
            // index 2 does not, and an empty list draws nothing.
            if (index != accountsWithCount.size - 1) {
                Divider()
            }
        }
    }
}
