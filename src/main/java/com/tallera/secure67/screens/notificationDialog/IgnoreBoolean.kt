/*
 * Boolean callback that discards every value, filling a required toggle-handler slot.
 */
package com.tallera.secure67.screens.notificationDialog

internal object IgnoreBoolean : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
