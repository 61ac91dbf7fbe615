package com.tallera.secure67.screens.contacts

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import com.tallera.common.utils.cardSpacing
import com.tallera.secure67.models.Circle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.CirclesViewItem(
    circle: Circle,
    selectedContactIds: SnapshotStateList<Int>,
    deviceToDeviceAllowed: Boolean,
    coroutineScope: CoroutineScope,
    circles: List<Circle>,
    circleIndex: Int,
    lazyListState: LazyListState
) {
    Spacer(Modifier.height(cardSpacing))
    CircleHeader(
        circle,
        shaded = circle.containsAll(selectedContactIds) && deviceToDeviceAllowed
    ) {
        coroutineScope.launch {
            // Every visible circle above this one contributes its contact rows plus the select-all row when device-to-device is allowed
            val scrolledContactSum =
                circles.filter { it.getCircleVisible() && it.circleContactIds.isNotEmpty() && circles.indexOf(it) < circleIndex }
                    .sumOf { it.circleContactIds.size + if (deviceToDeviceAllowed) 1 else 0 }
            // One header per earlier circle that is listed; empty circles are not. Example:
            // circles 0 and 1 visible with 3 and 2 contacts, circleIndex 2 gives (4 + 3) + 2 = 9.
            val amount = scrolledContactSum + circles.take(circleIndex).count { it.circleContactIds.isNotEmpty() }
            lazyListState.animateScrollToItem(amount)
        }
    }
}
