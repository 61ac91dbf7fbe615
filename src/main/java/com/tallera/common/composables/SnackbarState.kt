/*
 * Shows snackbars through one host state, launching each request in the given coroutine scope and
 * replacing whatever snackbar is already showing.
 */
package com.tallera.common.composables

import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SnackbarState(
    private val coroutineScope: CoroutineScope
) {
    val snackbarHostState = SnackbarHostState()

    fun dismiss() {
        snackbarHostState.currentSnackbarData?.dismiss()
    }

    fun setSnackbarValues(snackbarValues: SnackbarValues) {
        coroutineScope.launch {
            // Dismissing the current snackbar lets the new one show right away rather than wait in
            // the host's queue.
            snackbarHostState.currentSnackbarData?.dismiss()
            // showSnackbar suspends until the snackbar closes, so the result is known only then.
            val result = snackbarHostState.showSnackbar(
                message = snackbarValues.message,
                actionLabel = snackbarValues.actionLabel
            )

            when (result) {
                SnackbarResult.ActionPerformed -> {
                    // The action runs only when the user taps its label; a timeout or swipe gives
                    // Dismissed and nothing happens.
                    snackbarValues.action.invoke()
                }
                SnackbarResult.Dismissed -> {}
            }
        }
    }

    fun setDismissibleSnackbar(message: String) {
        coroutineScope.launch {
            snackbarHostState.currentSnackbarData?.dismiss()
            val result = snackbarHostState.showSnackbar(
                message = message,
                actionLabel = "Dismiss"
            )

            when (result) {
                SnackbarResult.ActionPerformed -> {
                    dismiss()
                }
                SnackbarResult.Dismissed -> {}
            }
        }
    }
}
