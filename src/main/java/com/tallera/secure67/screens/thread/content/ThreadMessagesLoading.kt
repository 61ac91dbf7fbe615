/*
 * Shows the shared Loading composable; the LazyItemScope receiver means it can only be called
 * inside lazy list item content.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.tallera.common.composables.Loading

@Composable
internal fun LazyItemScope.ThreadMessagesLoading() {
    Loading()
}
