/*
 * Registers a SimpleNavRoute as a screen or dialog destination using its fullRoute and
 * navArguments, then passes the values parsed from the back-stack entry's arguments to the
 * content.
 */
package com.tallera.simpleComposeNavigation

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog

fun <T : Any> NavGraphBuilder.simpleNavComposable(
    navigationRoute: SimpleNavRoute<T>,
    content: @Composable (T) -> Unit
) {
    composable(
        route = navigationRoute.fullRoute,
        arguments = navigationRoute.navArguments
    ) {
        // A missing arguments bundle becomes empty, so parseValues always receives a non-null
        // Bundle.
        val bundle = it.arguments ?: Bundle.EMPTY
        val values = navigationRoute.parseValues(bundle)
        content(values)
    }
}

fun <T : Any> NavGraphBuilder.simpleNavDialog(
    navigationRoute: SimpleNavRoute<T>,
    dialogProperties: DialogProperties = DialogProperties(),
    content: @Composable (T) -> Unit
) {
    // Same flow as simpleNavComposable, with dialog window properties added.
    dialog(
        route = navigationRoute.fullRoute,
        arguments = navigationRoute.navArguments,
        dialogProperties = dialogProperties
    ) {
        val bundle = it.arguments ?: Bundle.EMPTY
        val values = navigationRoute.parseValues(bundle)
        content(values)
    }
}
