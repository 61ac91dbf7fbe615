/*
 * Shows MyRolesCard for the view model as animated content; the AnimatedVisibilityScope argument
 * is not used.
 */
package com.tallera.secure70.screens.roles

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

internal class RolesScreenMyRolesContent(
    private val viewModel: RolesViewModel,
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        MyRolesCard(viewModel)
    }
}
