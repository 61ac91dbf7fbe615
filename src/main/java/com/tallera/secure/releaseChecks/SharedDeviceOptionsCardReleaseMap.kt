/*
 * Supplies, for a given web service version, a composable that draws the shared-device options
 * card. Each method only returns a lambda, so nothing is composed until the caller invokes it. The
 * 68 and 70 variants pass the same appActions with the unregister-device navigation callback that
 * matches their version, while secure67 falls back to the error card.
 */
package com.tallera.secure.releaseChecks

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.utils.ReleaseMap
import com.tallera.secure.accounts.AccountsActions
import com.tallera.secure68.accounts.SharedDeviceOptionsCard68
import com.tallera.secure70.accounts.SharedDeviceOptionsCard70

class SharedDeviceOptionsCardReleaseMap(
    override val version: Int,
    private val appActions: AppActionsViewModel,
    private val accountsActions: AccountsActions
) : ReleaseMap<@Composable () -> Unit> {

    /**
     * No card exists for this version, so it returns the same red error card as any unsupported
     * version.
     */
    override fun secure67(): (@Composable () -> Unit) {
        return unsupportedVersion()
    }

    /**
     * The lambda captures appActions and a bound reference to accountsActions.
     */
    override fun secure68(): (@Composable () -> Unit) {
        return {
            SharedDeviceOptionsCard68(
                appActions = appActions,
                navigateToUnregisterDevice68 = accountsActions::navigateToUnregisterDevice68
            )
        }
    }

    override fun secure70(): (@Composable () -> Unit) {
        return {
            SharedDeviceOptionsCard70(
                appActions,
                accountsActions::navigateToUnregisterDevice70
            )
        }
    }

    /**
     * Padding comes before the border, so the red outline is drawn 8 dp inside the space the text
     * is given.
     */
    override fun unsupportedVersion(): (@Composable () -> Unit) {
        return {
            Text(
                "Unsupported web service version $version",
                modifier = Modifier
                    .padding(8.dp)
                    .border(1.dp, Color.Red, RoundedCornerShape(8.dp))
                    .fillMaxWidth()
            )
        }
    }

}
