/*
 * Binds a snackbar state setter and coroutine scope once, so callers show a snackbar by passing
 * only its SnackbarValues; each call forwards all three to setSnackbar.
 */
package com.tallera.secure68.screens.contactDetails

import androidx.compose.runtime.Composable
import com.tallera.common.composables.SnackbarValues
import kotlinx.coroutines.CoroutineScope

/**
 * Shows a snackbar for the given [SnackbarValues]
 */
class SnackbarPresenter(
    private val setSnackBarState: ((@Composable () -> Unit)?) -> Unit,
    private val coroutineScope: CoroutineScope
) : (SnackbarValues) -> Unit {
    override fun invoke(values: SnackbarValues) {
        setSnackbar(setSnackBarState, coroutineScope, values)
    }
}
