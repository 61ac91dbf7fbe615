package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView of the quick phrase list that starts a drag on its ItemTouchHelper when a row asks
 * for one (QuickPhrasesAdapter calls onStartDrag on ACTION_DOWN).
 */
class ItemTouchRecyclerView(context: Context) : RecyclerView(context), OnStartDragListener {
    private var itemTouchHelper: ItemTouchHelper? = null

    fun setItemTouchHelper(itemTouchHelper: ItemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper
    }

    override fun onStartDrag(viewHolder: ViewHolder) {
        itemTouchHelper?.startDrag(viewHolder)
    }
}
