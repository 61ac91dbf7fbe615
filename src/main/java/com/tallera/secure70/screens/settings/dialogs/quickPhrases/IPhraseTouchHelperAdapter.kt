/*
 * Receives a row's move from one list position to another.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

interface IPhraseTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int)
}
