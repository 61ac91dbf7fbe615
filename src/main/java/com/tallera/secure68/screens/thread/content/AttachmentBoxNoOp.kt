/*
 * A shared no-argument callback that does nothing, for when no action is wanted.
 */
package com.tallera.secure68.screens.thread.content

object AttachmentBoxNoOp: () -> Unit {
    override fun invoke() {}
}
