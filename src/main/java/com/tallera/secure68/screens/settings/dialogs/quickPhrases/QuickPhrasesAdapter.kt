/*
 * Lists quick phrases in a RecyclerView and lets rows be reordered by dragging. Each row is a
 * ComposeView that renders QuickPhraseRowItem. The edit and delete callbacks pass straight through
 * to every row. A touch-down on a row asks the drag listener to start dragging that holder. Each
 * move swaps entries in quickPhraseList in place and reports the order as changed.
 */
package com.tallera.secure68.screens.settings.dialogs.quickPhrases

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.recyclerview.widget.RecyclerView
import com.tallera.secure68.networking.responseClasses.QuickPhrase
import java.util.Collections

class QuickPhrasesAdapter(
    var quickPhraseList: List<QuickPhrase>,
    private val dragListener: OnStartDragListener,
    private val updatePersonalQuickPhrase: (Int, Int, String, () -> Unit) -> Unit,
    private val deleteQuickPhrase: (Int, () -> Unit) -> Unit,
    private val setOrderChanged: (Boolean) -> Unit
) : RecyclerView.Adapter<QuickPhrasesAdapter.QuickPhraseViewHolder>(),
    IPhraseTouchHelperAdapter {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickPhraseViewHolder {
        val context = parent.context
        val composeView = ComposeView(context)
        return QuickPhraseViewHolder(composeView)
    }

    class QuickPhraseViewHolder(val composeView: ComposeView) : RecyclerView.ViewHolder(composeView) {
        init {
            // Keeps the composition alive across window detach, so it is disposed only when the
            // lifecycle ends or the row is recycled.
            composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        }

        @ExperimentalComposeUiApi
        fun bind(
            quickPhrase: QuickPhrase,
            updatePersonalQuickPhrase: (Int, Int, String, () -> Unit) -> Unit,
            deleteQuickPhrase: (Int, () -> Unit) -> Unit,
            touchListener: View.OnTouchListener
        ) {
            composeView.setContent {
                QuickPhraseRowItem(quickPhrase, updatePersonalQuickPhrase, deleteQuickPhrase) { event ->
                    touchListener.onTouch(composeView, event)
                }
            }
        }
    }

    override fun onViewRecycled(holder: QuickPhraseViewHolder) {
        // Drops the row's composition on recycling, so the next bind composes fresh content.
        holder.composeView.disposeComposition()
    }

    @OptIn(ExperimentalComposeUiApi::class)
    override fun onBindViewHolder(holder: QuickPhraseViewHolder, position: Int) {
        val phrase = quickPhraseList[position]
        holder.bind(
            phrase,
            updatePersonalQuickPhrase,
            deleteQuickPhrase,
            View.OnTouchListener { _, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder)
                }
                // Returning false leaves the event unconsumed, so the row's own gestures still
                // receive it.
                false
            }
        )
    }

    override fun getItemCount(): Int = quickPhraseList.size

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // The swap writes into the list, so quickPhraseList must be mutable at runtime. Moving
        // from 2 to 3 exchanges those two entries.
        Collections.swap(quickPhraseList, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        // Lets the owner know the order now differs from before.
        setOrderChanged(true)
    }
}
