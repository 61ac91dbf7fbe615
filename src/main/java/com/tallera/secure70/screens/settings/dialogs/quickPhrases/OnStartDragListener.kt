/*
 * Asks the host to start dragging the given RecyclerView row.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

import androidx.recyclerview.widget.RecyclerView

interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
