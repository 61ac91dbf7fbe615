/*
 * Draws the thread screen's top bar in one of two forms, chosen by inEditMode. Outside edit mode
 * it shows a fixed-height app bar holding the thread subject header, which receives the list
 * state. In edit mode it shows a wrapping row of icon-and-label actions. Each action passes its
 * tap straight to a ThreadViewModel operation. The private IconLabelTab composable supplies the
 * clickable, rippled column that every action uses.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Forward
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.primarySurface
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tallera.common.composables.SnackbarState
import com.tallera.common.composables.lightGraySurface
import com.tallera.secure68.screens.thread.ThreadViewModel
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
    // Only inEditMode picks the layout. The view model's selection is never read here, so the
    // caller must keep the flag in step with it.
    if (!inEditMode) {
        // A fixed 66dp height is used here, while the edit-mode surface below has only a minimum
        // height.
        TopAppBar(
            modifier = Modifier.height(66.dp),
            backgroundColor = MaterialTheme.colors.lightGraySurface
        ) {
            ThreadSubjectTopBar(threadViewModel, lazyListState)
        }
    } else {
        // heightIn(min = 56.dp) instead of a fixed height lets this surface grow when FlowRow
        // wraps the tabs onto a second line on narrow screens.
        Surface(
            modifier = Modifier
                .heightIn(min = 56.dp),
            color = MaterialTheme.colors.primarySurface,
            contentColor = contentColorFor(MaterialTheme.colors.primarySurface),
            elevation = AppBarDefaults.TopAppBarElevation
        ) {
            // FlowRow places the five tabs left to right and starts a new line when they don't fit
            // the width. crossAxisSpacing adds 4dp between wrapped lines, and SpaceEvenly spreads
            // each line's tabs across it.
            FlowRow(
                modifier = Modifier
                    .padding(vertical = 4.dp)
                    .fillMaxWidth(),
                mainAxisAlignment = MainAxisAlignment.SpaceEvenly,
                crossAxisSpacing = 4.dp
            ) {
                IconLabelTab(
                    {
                        Icon(
                            imageVector = Icons.Filled.SelectAll,
                            contentDescription = "Select all",
                            modifier = Modifier.rotate(180f)
                        )
                    },
                    "Select all"
                ) {
                    threadViewModel.selectAll()
                }
                IconLabelTab({
                    Icon(
                        imageVector = Icons.Filled.Done,
                        contentDescription = "Complete"
                    )
                }, "Complete") {
                    threadViewModel.completeMessages()
                }
                IconLabelTab({
                    Icon(
                        imageVector = Icons.Filled.Forward,
                        contentDescription = "Forward"
                    )
                }, "Forward") {
                    threadViewModel.forwardMessages()
                }
                IconLabelTab({
                    Icon(
                        imageVector = Icons.Filled.Delete,
                        contentDescription = "Delete"
                    )
                }, "Delete") {
                    // Delete does not act at once. It hands the inbox navigation callback and a
                    // reference to the snackbar's setter to the view model, so that code can
                    // navigate and report after the dialog is answered.
                    threadViewModel.showDeleteDialog(
                        goToInbox,
                        snackbarState::setSnackbarValues
                    )
                }
                IconLabelTab({
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Cancel"
                    )
                }, "Cancel") {
                    // Cancel clears the view model's selection list directly instead of calling a
                    // view-model method.
                    threadViewModel.selectedMessages.clear()
                }
            }
        }
    }
}

@Composable
private fun IconLabelTab(
    icon: @Composable () -> Unit,
    text: String,
    onClick: () -> Unit
) {
    // remember keeps one interaction source across recompositions, so a press in progress keeps
    // its ripple when the tab redraws.
    val source = remember { MutableInteractionSource() }
    // The ripple is given a 30dp radius, so its size is set here rather than taken from the
    // column's bounds.
    val indication = ripple(radius = 30.dp)
    // The whole column, both icon and label, is the click target, and the label is centred under
    // the icon.
    Column(
        modifier = Modifier
            .clickable(
                interactionSource = source,
                indication = indication,
                onClick = { onClick() }
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        icon()
        Text(
            text = text, style = MaterialTheme
                .typography.button.copy(
                    fontSize = 12.sp,
                    letterSpacing = 1.sp,
                    textAlign = TextAlign.Center
                )
        )
    }
}
