/*
 * Provides an expandable floating action button and the labelled mini buttons that go in its menu.
 * MultiFloatingActionButton does not hold its own open state: the caller passes fabState and
 * changes it in stateChanged. While fabState is true, the button shows a popup column of
 * menuContent, which is typically filled with MiniFloatingActionButton rows.
 */
package com.tallera.common.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

@Composable
fun MultiFloatingActionButton(
    fabOpenIcon: ImageVector,
    fabClosedIcon: ImageVector,
    fabState: Boolean,
    stateChanged: (Boolean) -> Unit,
    color: Color,
    menuContent: @Composable ColumnScope.() -> Unit
) {
    Column {
        // The click passes the current fabState to stateChanged, not the flipped value, so the
        // caller must invert it to open or close the menu.
        FloatingActionButton(
            onClick = { stateChanged(fabState) },
            backgroundColor = color
        ) {
            Icon(
                imageVector = if (fabState)
                    fabOpenIcon
                else
                    fabClosedIcon,
                contentDescription = "Open more options",
                modifier = Modifier.size(32.dp)
            )
        }
        // The popup exists only while fabState is true, so setting it to false removes the menu.
        if (fabState) {
            // Menu pops up above the FAB, anchored to the bottom end
            Popup(
                alignment = Alignment.BottomEnd,
                offset = IntOffset(
                    x = LocalDensity.pxFromDp((-8).dp).toInt(),
                    y = LocalDensity.pxFromDp((-56).dp).toInt()
                ),
                onDismissRequest = {},
                properties = PopupProperties(focusable = false)
            ) {
                Column(
                    horizontalAlignment = Alignment.End
                ) {
                    // The column's scope is passed on, so menu items can use ColumnScope modifiers
                    // and are aligned to the end edge.
                    menuContent.invoke(this)
                }
            }
        }
    }
}

@Composable
fun MiniFloatingActionButton(
    icon: ImageVector,
    label: String,
    enabled: Boolean = true,
    background: Color = MaterialTheme.colors.primary,
    foreGroundColor: Color = MaterialTheme.colors.onPrimary,
    clickAction: () -> Unit
) {
    Row(
        modifier = Modifier
            .clickable(enabled = enabled, onClick = { clickAction() })
            .then(
                if (!enabled) {
                    Modifier.alpha(0.5f)
                } else {
                    Modifier
                }),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label uses the theme's background and onBackground colours in reverse, so it stands
        // out against the screen behind it.
        Text(
            text = label,
            modifier = Modifier
                .shadow(8.dp, RoundedCornerShape(8.dp))
                .background(
                    MaterialTheme.colors.onBackground,
                    RoundedCornerShape(8.dp)
                )
                .padding(8.dp),
            color = MaterialTheme.colors.background
        )
        Spacer(
            modifier = Modifier.size(8.dp)
        )
        // The background is applied before the padding, so the circle spans 24dp plus 8dp on each
        // side, 40dp in total, with the icon at its centre.
        Icon(
            imageVector = icon,
            contentDescription = "",
            modifier = Modifier
                .shadow(8.dp, CircleShape, clip = false)
                .background(background, CircleShape)
                .padding(8.dp)
                .size(24.dp),
            tint = foreGroundColor
        )
    }
    // This spacer sits after the Row, so it is added to the caller's column and puts an 8dp gap
    // between stacked items.
    Spacer(
        modifier = Modifier.height(8.dp)
    )
}
