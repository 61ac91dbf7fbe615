/*
 * Implemented by the phrase adapter to swap two rows' positions when moved.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

interface IPhraseTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int)
}
