/*
 * Shows a round icon button that, when opened, shrinks and fades away while a popup menu of
 * icon-and-label rows scales and fades in, with an optional snackbar below the menu. The caller
 * owns the open flag and the snackbar value; the button, popup and snackbar timer only report
 * changes through stateChanged and setSnackBarState. One transition on the open flag drives all
 * four animated values. MatchWidthLayout is a separate two-pass layout that gives stacked children
 * a shared width.
 */
package com.tallera.common.composables

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import kotlin.math.max
import kotlinx.coroutines.delay

/**
 * Holds the data for one menu row; null colors make ExpandableMenuItem fall back to the ambient
 * content color for the icon and the default text color for the label.
 */
data class ExpandableMenuButton(
    val icon: ImageVector,
    val label: String,
    val background: Color?,
    val foreGroundColor: Color?,
    val enabled: Boolean,
    val clickAction: ()->Unit
)

@Composable
fun ExpandableMenuButton (
    enabled: Boolean,
    fabIcon: ImageVector,
    fabState: Boolean,
    stateChanged: (Boolean) -> Unit,
    color: Color,
    snackbarVisibleState: SnackbarValues?,
    setSnackBarState: (SnackbarValues?) -> Unit,
    menuButtonList: List<ExpandableMenuButton>,
) {
    /**
     * A single transition keyed on fabState runs the button and list animations in step whenever
     * the flag flips.
     */
    val transition = updateTransition(fabState, label = "")

    val scale by transition.animateFloat(label = "") {
        if (it) animateFloatAsState(0f).value else 1f
    }
    /**
     * The button's alpha and the list's scale and alpha move in opposite directions between fixed
     * ends of 0 and 1.
     */
    val alpha by transition.animateFloat(label = "") {
        if (it) 0f else 1f
    }
    val scaleList by transition.animateFloat(label = "") {
        if (it) 1f else 0f
    }
    val alphaList by transition.animateFloat(label = "") {
        if (it) 1f else 0f
    }

    /**
     * The overlay receives the transition's current state, which changes to the new value only
     * once the transition has finished.
     */
    DarkScreenOverlay(enabled = transition.currentState)

    /**
     * The tap toggles from the transition's current state rather than from fabState, so a tap
     * during an animation flips relative to the last settled value.
     */
    IconButton(modifier = Modifier.scale(scale).alpha(alpha).background(color,
        CircleShape
    ),
        onClick ={
            stateChanged(!transition.currentState)
        },enabled=enabled) {
            Icon(imageVector = fabIcon, contentDescription = "Open more options",tint = MaterialTheme.colors.onPrimary)
    }
    /**
     * The popup is composed only while fabState is true, so setting it false removes the menu at
     * once, without waiting for the list values to animate down.
     */
    if (fabState) {
        // A focusable popup lets back presses and taps outside it reach onDismissRequest, which
        // toggles the open flag.
        Popup(alignment = Alignment.BottomStart,
            onDismissRequest = {
                stateChanged(!transition.currentState)
            },
            properties = PopupProperties(focusable = true)) {
            Column(verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                ) {
                    Surface(
                        modifier =
                            Modifier.scale(scaleList).alpha(alphaList)
                                .shadow(8.dp, RoundedCornerShape(8.dp))
                                .clip(RoundedCornerShape(8.dp)),
                        elevation = 8.dp,
                        ) {
                            MenuButtonList(menuButtonList)
                        }
                if (snackbarVisibleState != null) {
                    // Keyed on the snackbar value, so a new value restarts the timer; leaving
                    // composition cancels the timer before it can clear the value.
                    LaunchedEffect(key1 = snackbarVisibleState, block = {
                        snackbarEffect(setSnackBarState)
                    })
                    Snackbar(modifier = Modifier.padding(8.dp), action = {
                        SnackbarAction(snackBarData = snackbarVisibleState)
                    }){
                       SnackbarText(snackbarVisibleState)
                    }
                }

            }
        }
    }
}

// Measures the content once to find the widest child, then re-measures it
// with that width as the minimum so all children share the same width.
@Composable
fun MatchWidthLayout(
    content: @Composable () -> Unit
) {
    SubcomposeLayout { constraints ->
        var measurables = subcompose(0, content).map { measurable ->
            measurable.measure(constraints)
        }
        val size = measurables.fold(IntSize.Zero) { currentSize, measurable ->
            IntSize(
                width = max(currentSize.width, measurable.width),
                height = currentSize.height + measurable.height
            )
        }
        // A second pass runs only for two or more children. For example, first-pass widths of 80
        // and 120 give both children minWidth 120 on the re-measure. A fresh slot id is used
        // because measurables from one subcompose call can be measured only once.
        if (measurables.isNotEmpty() && measurables.size > 1) {
            measurables = subcompose(1, content).map { measurable ->
                measurable.measure(
                    Constraints(minWidth = size.width, maxWidth = constraints.maxWidth)
                )
            }
        }
        // The reported height is the sum of the first-pass heights, while the children are placed
        // at x = 0 and stacked by their final heights starting at y = 0.
        layout(size.width, size.height) {
            var y = 0
            measurables.forEach { placeable -> placeable.place(0, y); y += placeable.height }
        }
    }
}

@Composable
fun ExpandableMenuItem(item: ExpandableMenuButton) {
    // Modifier order matters: clickable wraps the padding, so the padded area responds to taps,
    // while the background is drawn only inside the padding. Disabled items are drawn at half
    // alpha.
    val modifier = Modifier.clickable(onClick = {item.clickAction.invoke()}).padding(8.dp)
        .then(item.background?.let { background -> Modifier.background(background) } ?: Modifier)
        .then(if(!item.enabled) {Modifier.alpha(0.5f)} else Modifier)
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // With no foreground color set, the icon tint copies the current content color at the
        // current content alpha.
        Icon(item.icon, "", tint = item.foreGroundColor ?: LocalContentColor.current.copy(alpha = LocalContentAlpha.current))
        Spacer(modifier = Modifier.size(8.dp))
        Text(text = item.label, modifier = Modifier, color = item.foreGroundColor ?: Color.Unspecified)
    }
}

@Composable
fun expandableMenuItemDefault(
    icon: ImageVector,
    label: String,
    background: Color? = null,
    contentColor: Color? = null,
    enabled: Boolean,
    clickAction: () -> Unit
): ExpandableMenuButton {
    // Maps contentColor onto foreGroundColor; colors left out stay null, so the row uses its
    // fallback colors.
    return ExpandableMenuButton(icon, label, background, contentColor, enabled, clickAction)
}

@Composable
fun MenuButtonList(menuButtonList: List<ExpandableMenuButton>) {
    // IntrinsicSize.Max sizes the column to the largest maximum intrinsic width among its rows.
    Column(
        modifier = Modifier.width(IntrinsicSize.Max),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        menuButtonList.forEach { ExpandableMenuItem(it) }
    }
}

/**
 * Keeps the snackbar up for four seconds, then hides it.
 */
suspend fun snackbarEffect(setSnackBarState: (SnackbarValues?) -> Unit) {
    // If the coroutine is cancelled during the delay, for example because the effect key changed,
    // the reset to null never runs.
    delay(4000)
    setSnackBarState(null)
}

@Composable
fun SnackbarAction(snackBarData: SnackbarValues) {
    // The button runs the action stored in the snackbar value; this tap does not clear the
    // snackbar value.
    TextButton(onClick = snackBarData.action) {
        Text(text = snackBarData.actionLabel, color = SnackbarDefaults.primaryActionColor)
    }
}

@Composable
fun SnackbarText(snackBarData: SnackbarValues) {
    Text(text = snackBarData.message)
}
