package com.tallera.secure67.screens.newMessage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.common.enums.ThreadTypes

/**
 * ColumnScope receiver is required for the filler Box's weight modifier below.
 */
@Composable
fun ColumnScope.NewMessageHeaderBottomRow(
    openBottomSheet: () -> Unit,
    threadType: ThreadTypes,
    setThreadType: (ThreadTypes) -> Unit
) {
    // IntrinsicSize.Max gives the Row the height of its tallest child, so the divider's
    // fillMaxHeight matches the content instead of stretching to the parent's full height.
    Row(modifier = Modifier.height(IntrinsicSize.Max)) {
        OpenContactsRow({ openBottomSheet() })
        Divider(
            modifier = Modifier
                .fillMaxHeight()
                .padding(vertical = 4.dp)
                .width(1.dp)
        )
        ReplyModeBox(threadType, setThreadType)
    }
    // Fills the remaining column space with the surface colour
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.surface)
            .weight(1f)
    )
}
