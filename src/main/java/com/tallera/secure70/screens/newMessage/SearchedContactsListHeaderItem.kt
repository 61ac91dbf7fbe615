package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The line shown in place of search results when nothing matches the search text.
 */
@Composable
fun SearchedContactsListHeaderItem() {
    Text(
        "No contacts found",
        modifier = Modifier.fillMaxWidth().padding(8.dp),
        textAlign = TextAlign.Center
    )
}
