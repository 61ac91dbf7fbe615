/*
 * Singleton zero-argument callback that does nothing when invoked.
 */
package com.tallera.secure67.screens.thread.content

internal object AttachmentBoxNoOp: () -> Unit {
    override fun invoke() {
        // no op
    }
}
