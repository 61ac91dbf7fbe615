/*
 * Lets a row's touch handler ask its owner to start dragging that row.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import androidx.recyclerview.widget.RecyclerView

interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
