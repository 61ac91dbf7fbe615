/*
 * Requests the negation of the visibility captured at construction, so each instance always asks
 * for the same value: built with false, every call requests true.
 */
package com.tallera.secure67.screens.thread.content

private class ToggleQuickPhrasesAction(
    private val setQuickPhrasesVisible: (visible: Boolean) -> Unit,
    private val quickPhrasesVisible: Boolean
): () -> Unit {
    override fun invoke() {
        setQuickPhrasesVisible(
            ! quickPhrasesVisible
        )
    }
}
