/*
 * Row content that shows one thread type's text as a label, using the type held at construction.
 */
package com.tallera.secure68.screens.newMessage

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.tallera.common.enums.ThreadTypes

internal class ReplyModeTypeLabel(
    private val threadType: ThreadTypes
) {
    @Composable
    fun invoke(scope: RowScope) {
        Text(text = threadType.text)
    }
}
