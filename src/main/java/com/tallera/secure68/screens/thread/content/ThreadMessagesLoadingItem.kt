/*
 * Keeps lazy-list item content that only draws the shared Loading composable.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tallera.common.composables.Loading

/**
 * The LazyItemScope receiver lets it be passed straight as item content.
 */
internal val ThreadMessagesLoadingItem: @Composable LazyItemScope.() -> Unit = {
    Loading()
}
