/*
 * Zero-argument callback that calls togglePriority on the view model it holds.
 */
package com.tallera.secure67.screens.thread.content

internal class TogglePriorityAction(
    private val viewModel: SendMessageViewModelParent
): () -> Unit {
    override fun invoke() {
        viewModel.togglePriority()
    }
}
