/*
 * Contract for reporting that a list item moved between two positions.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

interface IPhraseTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int)
}
