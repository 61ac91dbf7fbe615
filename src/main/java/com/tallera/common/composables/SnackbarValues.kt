/*
 * Holds a snackbar's message, its action label and the callback run on tap.
 */
package com.tallera.common.composables

data class SnackbarValues(
    val message: String,
    val actionLabel: String,
    val action: () -> Unit
)
