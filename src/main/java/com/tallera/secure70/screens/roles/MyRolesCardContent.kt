/*
 * Renders the body of the user's roles card from viewModel.userRoles. It starts with a divider,
 * then shows either a lazy list with one UserRoleRow per role or a dimmed, centred notice when
 * there are no roles.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal class MyRolesCardContent(private var viewModel: RolesViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Divider()

        // This check runs each time the content is composed, which decides whether the list or the
        // notice is shown.
        if (viewModel.userRoles.isNotEmpty()) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
            ) {
                // Keying rows by roleId keeps each row's state with its role when items are added,
                // removed or reordered, and LazyColumn throws if two roles share a roleId.
                items(viewModel.userRoles, key = { role -> role.roleId }) { UserRoleRow(it) }
            }
        } else {
            Text(
                "Currently filling no roles",
                modifier = Modifier
                    .padding(4.dp)
                    .alpha(0.6f)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        }
    }
}
