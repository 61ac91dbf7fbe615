/*
 * A shared Boolean callback that ignores its argument and does nothing.
 */
package com.tallera.secure68.screens.thread.content

object IgnoreBoolean: (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
