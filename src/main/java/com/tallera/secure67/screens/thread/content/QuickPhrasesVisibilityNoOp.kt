/*
 * Singleton Boolean callback that ignores the visibility value it receives.
 */
package com.tallera.secure67.screens.thread.content

private object QuickPhrasesVisibilityNoOp: (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        // no operation
    }
}
