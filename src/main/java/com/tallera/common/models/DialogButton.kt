/*
 * Holds a button's label, an enabled flag that defaults to true, and a click handler that can be
 * reassigned.
 */
package com.tallera.common.models

data class DialogButton(
    val text: String,
    val enabled: Boolean = true,
    var onClick: () -> Unit
)
