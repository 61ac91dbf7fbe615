package com.tallera.common.composables

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Both colours are nullable, so a button may set neither.
 */
data class ExpandableMenuButton(
    val icon: ImageVector,
    val label: String,
    val background: Color?,
    val foreGroundColor: Color?,
    val enabled: Boolean,
    val clickAction: ()->Unit
)
