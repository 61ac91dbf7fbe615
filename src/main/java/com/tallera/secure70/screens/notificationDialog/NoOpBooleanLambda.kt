/*
 * Boolean callback that ignores its argument, used where a row needs a handler but has nothing to
 * update.
 */
package com.tallera.secure70.screens.notificationDialog

internal object NoOpBooleanLambda : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = Unit
}
