/*
 * Provides one lazy-list item lambda that shows the shared Loading composable as a placeholder
 * row.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.tallera.common.composables.Loading

val loadingItem: @Composable LazyItemScope.() -> Unit = { Loading() }
