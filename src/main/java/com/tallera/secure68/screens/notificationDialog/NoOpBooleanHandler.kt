/*
 * A Boolean callback that ignores its argument, for rows with nothing to toggle.
 */
package com.tallera.secure68.screens.notificationDialog

internal object NoOpBooleanHandler : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = Unit
}
