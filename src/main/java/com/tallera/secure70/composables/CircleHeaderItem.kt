/*
 * Renders one circle's header row in a lazy list, with card spacing above it. The header is shaded
 * when circle.containsAll reports true for the selected recipients and device-to-device sending is
 * allowed. A click launches a coroutine on the given scope that animates the shared list state to
 * an index built from the circles before this one.
 */
package com.tallera.secure70.composables

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.tallera.common.utils.cardSpacing
import com.tallera.secure70.models.Circle
import com.tallera.secure70.models.SelectedRecipientsList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * circleIndex must equal this circle's position in circles, because the scroll target counts
 * preceding circles by index.
 */
class CircleHeaderItem(
    private val circle: Circle,
    private val selectedRecipients: SelectedRecipientsList,
    private val deviceToDeviceAllowed: Boolean,
    private val coroutineScope: CoroutineScope,
    private val circles: List<Circle>,
    private val circleIndex: Int,
    private val lazyListState: LazyListState,
) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.height(cardSpacing))
        CircleHeader(
            circle = circle,
            shaded = circle.containsAll(selectedRecipients) && deviceToDeviceAllowed,
            scrollWhenClicked = {
                coroutineScope.launch {
                    // Rows of every visible circle above this one (contacts plus select-all row), plus one header per circle
                    val scrollPos =
                        circles.filter { it.getCircleVisible() && circles.indexOf(it) < circleIndex }
                            .sumOf { it.circleContactIds.size + 1 } + circleIndex
                    // For example, say circleIndex is 2 and both earlier circles are visible, with
                    // 3 and 4 contacts. The target is then (3+1)+(4+1)+2 = 11.
                    lazyListState.animateScrollToItem(scrollPos)
                }
            },
        )
    }
}
