/*
 * Fills the drawer's login header with two end-aligned lines, the logged-in name from a
 * State<LoginResult> and the account's system name. A roles block follows only when the system
 * config allows roles.
 */
package com.tallera.secure70.screens

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextAlign
import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.networking.resultClasses.LoginResult

/**
 * Login info header.
 * Responsibility: displays the user name, system name, and the roles layout
 * when roles are allowed.
 */
class LoginInfoHeaderContent(
    private val loginResultState: State<LoginResult>,
    private val releaseViewModel: ReleaseViewModel,
    private val closeDrawer: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // Reading loginResultState.value here makes the header recompose whenever a new
        // LoginResult is set.
        Text(
            text  = loginResultState.value.value.name,
            style = MaterialTheme.typography.h6,
            textAlign = TextAlign.End
        )
        Text(
            text  = releaseViewModel.account.systemName,
            style = MaterialTheme.typography.subtitle1,
            textAlign = TextAlign.End
        )
        if (releaseViewModel.systemConfig.allowRoles) {
            // closeDrawer is handed on unchanged to DrawerRolesLayout.
            DrawerRolesLayout(releaseViewModel, closeDrawer)
        }
    }
}
