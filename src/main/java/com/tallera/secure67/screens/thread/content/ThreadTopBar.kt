/*
 * Draws the top bar of the thread screen in one of two modes, chosen by the caller through
 * inEditMode. Outside edit mode it shows a gray app bar that holds the subject bar, which gets the
 * view model and list state. In edit mode it shows a wrapping row of five icon-and-label buttons,
 * each built by IconLabelTab. Each button sends its click to the shared ThreadViewModel, where the
 * message selection is kept.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.contentColorFor
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Forward
import androidx.compose.material.primarySurface
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallera.common.composables.SnackbarState
import com.tallera.common.composables.lightGraySurface
import com.tallera.secure67.screens.thread.ThreadViewModel
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment

@Composable
fun ThreadTopBar(
    inEditMode: Boolean,
    threadViewModel: ThreadViewModel,
    lazyListState: LazyListState,
    goToInbox: () -> Unit,
    snackbarState: SnackbarState
) {
    // The if has no braces, so the whole TopAppBar call is its body and the else below belongs to
    // this if.
    if (inEditMode.not())
    TopAppBar(
        modifier = Modifier.height(66.dp),
        backgroundColor = MaterialTheme.colors.lightGraySurface
    ) {

        ThreadSubjectTopBar(
            threadViewModel = threadViewModel,
            lazyListState = lazyListState
        )

    } else {
        // The 56dp minimum lets the surface grow taller when the FlowRow wraps the buttons onto a
        // second line on narrow screens.
        Surface(
            modifier = Modifier.heightIn(min = 56.dp),
            color = MaterialTheme.colors.primarySurface,
            contentColor = contentColorFor(MaterialTheme.colors.primarySurface),
            elevation = AppBarDefaults.TopAppBarElevation
        ) {
            // FlowRow moves a tab to the next line when the five tabs do not fit in the width.
            // SpaceEvenly spreads the tabs across each line, and crossAxisSpacing puts 4dp between
            // lines.
            FlowRow(
                modifier = Modifier
                    .padding(vertical = 4.dp, horizontal = 0.dp)
                    .fillMaxWidth(),
                mainAxisSpacing = 0.dp,
                crossAxisSpacing = 4.dp, // vertical
                mainAxisAlignment = MainAxisAlignment.SpaceEvenly
            ) {
                // The icons have empty content descriptions, and the Text label under each icon
                // names the action.
                IconLabelTab(
                    icon = {
                        Icon(Icons.Default.SelectAll, modifier = Modifier.size(24.dp), contentDescription = "")
                    },
                    text = "Select all"
                ) {
                    threadViewModel.selectAll()
                }

                IconLabelTab(
                    icon = {
                        Icon(Icons.Outlined.Check, modifier = Modifier.size(20.dp), contentDescription = "")
                    },
                    text = "Complete"
                ) {
                    threadViewModel.completeMessages()
                }

                IconLabelTab(
                    icon = {
                        Icon(Icons.Outlined.Forward, modifier = Modifier.size(20.dp), contentDescription = "")
                    },
                    text = "Forward"
                ) {
                    threadViewModel.forwardMessages()
                }

                IconLabelTab(
                    icon = {
                        Icon(Icons.Outlined.Delete, modifier = Modifier.size(20.dp), contentDescription = "")
                    },
                    text = "Delete"
                ) {
                    // The bound reference snackbarState::setSnackbarValues is tied to this
                    // snackbarState instance, so the view model gets both it and goToInbox as
                    // plain callbacks.
                    threadViewModel.showDeleteDialog(goToInbox, snackbarState::setSnackbarValues)
                }

                IconLabelTab(
                    icon = {
                        Icon(Icons.Default.Close, modifier = Modifier.size(20.dp), contentDescription = "")
                    },
                    text = "Cancel"
                ) {
                    // The selection list is emptied in place here, not through a view model
                    // method.
                    threadViewModel.selectedMessages.clear()
                }
            }
        }

    }
}

/**
 * Builds one tappable tab: the icon is stacked above a small centered label, and the whole column
 * takes the click.
 */
@Composable
private fun IconLabelTab(icon: @Composable () -> Unit, text: String, onClick: () -> Unit) {

    // remember keeps the same interaction source across recompositions, so the press state that
    // the ripple follows is not reset while a tap is in progress.
    val interactionSource = remember { MutableInteractionSource() }
    // The ripple radius of 30dp is set here, so it does not follow the column's own size.
    val indication = ripple(radius = 30.dp)

    Column(
        Modifier
            .clickable(
                interactionSource = interactionSource,
                indication = indication,
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally

    ) {
        icon()
        Text(
            text = text,
            style = MaterialTheme.typography.button.copy(
                fontSize = 12.sp,
                letterSpacing = 1.sp,
                textAlign = TextAlign.Center,
            )
        )
    }
}
