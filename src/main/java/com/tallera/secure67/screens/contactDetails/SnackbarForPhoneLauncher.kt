/*
 * Adapts setSnackbar to a single-argument function. Each call passes the stored state setter and
 * coroutine scope along with the given snackbar values.
 */
package com.tallera.secure67.screens.contactDetails

import androidx.compose.runtime.Composable
import com.tallera.common.composables.SnackbarValues
import kotlinx.coroutines.CoroutineScope

internal class SnackbarForPhoneLauncher(
    private val setSnackBarState: ((@Composable () -> Unit)?) -> Unit,
    private val coroutineScope: CoroutineScope,
) : (SnackbarValues) -> Unit {

    override fun invoke(values: SnackbarValues) {
        setSnackbar(setSnackBarState, coroutineScope, values)
    }
}
