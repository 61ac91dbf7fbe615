/*
 * Keeps composable lambdas as fields of one object, so the contacts column reuses a single
 * instance of each. The refresh indicator gets its swipe state and trigger distance from whatever
 * hosts it.
 */
package com.tallera.secure70.composables

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.tallera.common.utils.cardSpacing
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState

// Shared composable lambdas used by the contacts column.
object ContactsColumnSingletons {
    // Pull-to-refresh indicator tinted with the theme's primary color.
    internal val refreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit = { state, trigger ->
        SwipeRefreshIndicator(
            state = state,
            refreshTriggerDistance = trigger,
            contentColor = MaterialTheme.colors.primary
        )
    }

    /**
     * Written as a LazyItemScope extension so it can serve as a lazy list item's content; it emits
     * only an empty Spacer of cardSpacing height.
     */
    internal val cardSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(cardSpacing))
    }
}
