/*
 * Holds one thread type and shows its text in a Text. Content is a RowScope extension, so it can
 * only be called inside a row scope.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.tallera.common.enums.ThreadTypes

private class ReplyModeTypeLabel(
    private val threadType: ThreadTypes,
) {
    @Composable
    fun RowScope.Content() {
        Text(threadType.text)
    }
}
