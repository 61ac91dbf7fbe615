/*
 * Shows each quick phrase as a Compose row in a RecyclerView and lets the rows be reordered by
 * dragging. Each holder wraps a ComposeView whose content is set on bind and cleared on recycle.
 * Edit and delete callbacks go straight to each row. A touch-down on a row calls the drag
 * listener, and each later move swaps list entries, notifies the view and flags the order as
 * changed.
 */
package com.tallera.secure70.screens.settings.dialogs.quickPhrases

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.recyclerview.widget.RecyclerView
import com.tallera.secure70.networking.resultClasses.QuickPhrase
import java.util.Collections

/**
 * The list must support set, since onItemMove swaps its entries in place, or Collections.swap
 * throws UnsupportedOperationException.
 */
class QuickPhrasesAdapter(
    var quickPhraseList: List<QuickPhrase>,
    private val dragListener: OnStartDragListener,
    private val updatePersonalQuickPhrase: (Int, Int, String, () -> Unit) -> Unit,
    private val deleteQuickPhrase: (Int, () -> Unit) -> Unit,
    private val setOrderChanged: (Boolean) -> Unit
) : RecyclerView.Adapter<QuickPhrasesAdapter.QuickPhraseViewHolder>(), IPhraseTouchHelperAdapter {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickPhraseViewHolder {
        val composeView = ComposeView(parent.context)
        return QuickPhraseViewHolder(composeView)
    }

    override fun onViewRecycled(holder: QuickPhraseViewHolder) {
        // Frees the old composition; bind sets fresh content when the holder is reused.
        holder.composeView.disposeComposition()
    }

    override fun onBindViewHolder(holder: QuickPhraseViewHolder, position: Int) {
        val quickPhrase = quickPhraseList[position]
        holder.bind(
            quickPhrase,
            updatePersonalQuickPhrase,
            deleteQuickPhrase,
        ) { _, event ->
            // Start dragging as soon as the row is pressed
            event?.let {
                if (it.action == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder)
                }
            }
            // Returns false so the touch is not reported as consumed.
            false
        }

    }

    override fun getItemCount(): Int {
        return quickPhraseList.size
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // For example, [A, B, C] with a move from 0 to 1 becomes [B, A, C].
        Collections.swap(quickPhraseList, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        setOrderChanged(true)
    }

    class QuickPhraseViewHolder(
        val composeView: ComposeView
    ) : RecyclerView.ViewHolder(composeView) {

        init {
            // Keeps the composition until the view tree's lifecycle ends, so recycling relies on
            // onViewRecycled to dispose it.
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
                QuickPhraseRowItem(
                    quickPhrase, updatePersonalQuickPhrase, deleteQuickPhrase,
                ) {
                    // Passes each row motion event to the listener with composeView as its view,
                    // returning the listener's result.
                    touchListener.onTouch(composeView, it)
                }
            }
        }
    }
}
