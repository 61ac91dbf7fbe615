/*
 * A shared callback that accepts a Boolean and discards it.
 */
package com.tallera.secure70.screens.thread.content

object IgnoreBooleanAction: (Boolean) -> Unit{
    override fun invoke(value: Boolean) {

    }
}
