/*
 * Composable for use inside a Row that shows a thread type's text property in a Material Text.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.tallera.common.enums.ThreadTypes

@Composable
private fun RowScope.ThreadTypeText(threadType: ThreadTypes) {
    Text(threadType.text)
}
