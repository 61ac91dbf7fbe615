/*
 * Scrolls the lazy list to a circle's header when that header is clicked. The scroll runs in the
 * supplied coroutine scope.
 */
package com.tallera.secure68.screens.contacts

import androidx.compose.foundation.lazy.LazyListState

import com.tallera.secure68.models.Circle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CircleToggle(
    private val coroutineScope: CoroutineScope,
    private val circles: List<Circle>,
    private val circleIndex: Int,
    private val lazyListState: LazyListState
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            // Every visible circle above this one takes its contact rows plus one select-all row
            val precedingItems = circles
                .filter { c -> c.getCircleVisible() && circles.indexOf(c) < circleIndex }
                .sumOf { c -> c.circleContactIds.size + 1 }
            // The extra circleIndex adds one header row for every earlier circle. Example:
            // circleIndex 2, with visible circles of 3 and 4 contacts above, gives 4+5+2 = 11.
            lazyListState.animateScrollToItem(precedingItems + circleIndex)
        }
    }
}
