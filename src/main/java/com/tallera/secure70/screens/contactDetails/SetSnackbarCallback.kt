/*
 * Adapts snackbar values into a single-argument callback by forwarding them, with the stored
 * setter and coroutine scope, to setSnackbar.
 */
package com.tallera.secure70.screens.contactDetails

import androidx.compose.runtime.Composable

import com.tallera.common.composables.SnackbarValues

import kotlinx.coroutines.CoroutineScope

class SetSnackbarCallback(
    private val setSnackBarState: ((@Composable () -> Unit)?) -> Unit,
    private val coroutineScope: CoroutineScope
) :
    (SnackbarValues) -> Unit {
    override fun invoke(values: SnackbarValues) {
        setSnackbar(setSnackBarState, coroutineScope, values)
    }
}
