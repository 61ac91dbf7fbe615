package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import androidx.recyclerview.widget.RecyclerView

/**
 * QuickPhrasesAdapter calls this whenever a row reports ACTION_DOWN, so pressing a row starts a
 * drag.
 */
interface OnStartDragListener {
    /**
     * Called when the view starts to be dragged
     *
     * @param viewHolder The holder of the view to drag.
     */
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder?)
}
