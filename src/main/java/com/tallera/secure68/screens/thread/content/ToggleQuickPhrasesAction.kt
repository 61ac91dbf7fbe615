/*
 * Action that flips phrase-list visibility using the value captured when it was built.
 */
package com.tallera.secure68.screens.thread.content

internal class ToggleQuickPhrasesAction(
    private val setQuickPhrasesVisible: (Boolean) -> Unit,
    private val quickPhrasesVisible: Boolean,
) : () -> Unit {

    override fun invoke() {
        setQuickPhrasesVisible(!quickPhrasesVisible)
    }
}
