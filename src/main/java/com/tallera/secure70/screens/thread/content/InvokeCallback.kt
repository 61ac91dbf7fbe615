/*
 * Runs the callback it is given; a null callback does nothing.
 */
package com.tallera.secure70.screens.thread.content

internal object InvokeCallback : ((() -> Unit)?) -> Unit {
    override fun invoke(callback: (() -> Unit)?) {
        callback?.invoke()
    }
}
