/*
 * Shows quick phrases in a RecyclerView where each row is a ComposeView rendering
 * QuickPhraseRowItem. Binding hands the row the update and delete callbacks and a touch listener
 * that calls the drag listener on a press, so a drag can start from the row. Moves reported
 * through onItemMove reorder quickPhraseList in place, notify the view and raise the order-changed
 * flag. Rows read the same list by position, so later binds show the new order.
 */
package com.tallera.secure67.screens.settings.dialogs.quickPhrases

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.recyclerview.widget.RecyclerView
import com.tallera.secure67.networking.responseClasses.QuickPhrase
import java.util.Collections

class QuickPhrasesAdapter(
    var quickPhraseList: List<QuickPhrase>,
    private val dragListener: OnStartDragListener,
    private val updatePersonalQuickPhrase: (quickPhraseId: Int, recipientId: Int, phrase: String, success: () -> Unit) -> Unit,
    private val deleteQuickPhrase: (quickPhraseId: Int, success: () -> Unit) -> Unit,
    private val setOrderChanged: (Boolean) -> Unit,
    ) :
    RecyclerView.Adapter<QuickPhrasesAdapter.QuickPhraseViewHolder>(), IPhraseTouchHelperAdapter {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickPhraseViewHolder {
        return QuickPhraseViewHolder(ComposeView(parent.context))
    }

    override fun onViewRecycled(holder: QuickPhraseViewHolder) {
        // Drops the row's composition when it leaves the screen, and the next bind sets fresh
        // content.
        holder.composeView.disposeComposition()
    }

    override fun onBindViewHolder(holder: QuickPhraseViewHolder, position: Int) {
        holder.bind(
            quickPhrase = quickPhraseList[position],
            updatePersonalQuickPhrase = updatePersonalQuickPhrase,
            deleteQuickPhrase = deleteQuickPhrase,
            touchListener = View.OnTouchListener { _, event ->
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    // Fires only on the press, passing this holder so the caller can start
                    // dragging this row.
                    dragListener.onStartDrag(holder)
                }
                // Returning false leaves the event unconsumed, so the row keeps handling it.
                false
            }
        )
    }

    override fun getItemCount(): Int {
        return quickPhraseList.size
    }

    // Function to perform an action when adapter item moved
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // quickPhraseList must be mutable at runtime because Collections.swap writes into it;
        // dragging row 0 onto 1 turns [A, B, C] into [B, A, C].
        Collections.swap(quickPhraseList, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        // Raised on every move, even one that restores the old order.
        setOrderChanged(true)
    }

    class QuickPhraseViewHolder(val composeView: ComposeView) :
        RecyclerView.ViewHolder(composeView) {
        init {
            composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        }

        @ExperimentalComposeUiApi
        fun bind(
            quickPhrase: QuickPhrase,
            updatePersonalQuickPhrase: (quickPhraseId: Int, recipientId: Int, phrase: String, success: () -> Unit) -> Unit,
            deleteQuickPhrase: (quickPhraseId: Int, success: () -> Unit) -> Unit,
            touchListener: View.OnTouchListener
        ) {
            composeView.run {
                setContent {
                    QuickPhraseRowItem(
                        quickPhrase = quickPhrase,
                        updatePersonalQuickPhrase = updatePersonalQuickPhrase,
                        deleteQuickPhrase = deleteQuickPhrase
                    ) { touchListener.onTouch(composeView, it) }
                }
            }
        }
    }

}
