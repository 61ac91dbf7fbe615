/*
 * Draws one circle's header row in the lazy contacts list, with a card-spacing gap above it. The
 * header is shaded only when circle.containsAll(selectedContactIds) is true and device-to-device
 * is allowed. Clicking it runs a CircleToggle, which scrolls the list to this circle.
 */
package com.tallera.secure68.screens.contacts

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

import com.tallera.common.utils.cardSpacing
import com.tallera.secure68.models.Circle

import kotlinx.coroutines.CoroutineScope

internal class CircleItem(
    private val circle: Circle,
    private val selectedContactIds: SnapshotStateList<Int>,
    private val deviceToDeviceAllowed: Boolean,
    private val coroutineScope: CoroutineScope,
    private val circles: List<Circle>,
    private val circleIndex: Int,
    private val lazyListState: LazyListState
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        Spacer(modifier = Modifier.height(cardSpacing))
        // A new CircleToggle is built on each composition, so the scroll target always uses the
        // current circles list and circleIndex.
        CircleHeader(
            circle = circle,
            shaded = circle.containsAll(selectedContactIds) && deviceToDeviceAllowed,
            scrollWhenClicked = CircleToggle(
                coroutineScope,
                circles,
                circleIndex,
                lazyListState
            )
        )
    }
}
