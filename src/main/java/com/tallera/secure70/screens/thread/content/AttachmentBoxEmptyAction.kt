/*
 * A shared callback that does nothing, for places that require an action.
 */
package com.tallera.secure70.screens.thread.content

object AttachmentBoxEmptyAction: () -> Unit {
    override fun invoke() {
    }
}
