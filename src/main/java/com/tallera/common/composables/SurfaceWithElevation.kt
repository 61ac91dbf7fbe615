/*
 * Wraps content in a surface with a slight shadow that fills the column's leftover height.
 */
package com.tallera.common.composables

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

@Composable
fun ColumnScope.SurfaceWithElevation(
    content: @Composable () -> Unit
) {
    // Weight 1 takes the space left after the Column's unweighted siblings are measured.
    Surface(
        modifier = Modifier
            .zIndex(1f)    // Place elevation shadow on top of content from Column
            .weight(1f),
        elevation = 2.dp
    ) {
        content()
    }
}
