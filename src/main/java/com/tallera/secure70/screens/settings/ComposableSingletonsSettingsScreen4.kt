/*
 * Defines what the delete entry of the photo menu shows: a delete icon, an 8 dp spacer and its
 * label, in one row.
 */
package com.tallera.secure70.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Contains no click handling, so any action on tap must come from the menu row that invokes this
 * lambda.
 */
internal val deletePhotoMenuItem: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.DeleteForever, contentDescription = "Delete picture")
    Spacer(modifier = Modifier.size(size = 8.dp))
    Text(text = "Delete current photo")
}
