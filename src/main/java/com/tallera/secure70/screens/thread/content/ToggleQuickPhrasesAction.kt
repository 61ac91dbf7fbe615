/*
 * Flips quick phrase visibility by passing the negation of the visibility captured at
 * construction.
 */
package com.tallera.secure70.screens.thread.content

internal class ToggleQuickPhrasesAction(
    private val setQuickPhrasesVisible: (Boolean) -> Unit,
    private val quickPhrasesVisible: Boolean,
) : () -> Unit {
    override fun invoke() {
        setQuickPhrasesVisible(!quickPhrasesVisible)
    }
}
