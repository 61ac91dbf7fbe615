/*
 * Supplies the role icon for Compose screens: rolePainter loads the shared drawable, and
 * BaseRoleIcon draws it with the tint the caller passes and the content description "Roles".
 */
package com.tallera.secure70.utils

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import com.tallera.common.R

@Composable
fun rolePainter(): Painter = painterResource(R.drawable.diversity_3)

@Composable
fun BaseRoleIcon(modifier: Modifier = Modifier, tint: Color) {

    Icon(
        painter = rolePainter(),
        contentDescription = "Roles",
        modifier = modifier,
        tint = tint
    )
}
