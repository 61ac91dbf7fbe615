/*
 * Renders the thread screen's top bar, which has one of two forms chosen by inEditMode. Outside
 * edit mode a light gray surface hosts ThreadSubjectTopBar, which is given the view model and list
 * state. In edit mode a primary-colored surface holds a wrapping row of icon-and-label tabs, and
 * each tab's click acts on ThreadViewModel's message selection. Both surfaces share the 56dp
 * minimum height and top app bar elevation, so switching modes keeps the bar's size floor and
 * shadow the same.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AssignmentTurnedIn
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.Forward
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
import com.tallera.secure70.screens.thread.ThreadViewModel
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
  if (!inEditMode)
    Surface(modifier = Modifier.heightIn(min = 56.dp), color = MaterialTheme.colors.lightGraySurface, elevation = AppBarDefaults.TopAppBarElevation) {
      ThreadSubjectTopBar(threadViewModel, lazyListState)
    }
  else
    Surface(modifier = Modifier.heightIn(min = 56.dp), color = MaterialTheme.colors.primarySurface, contentColor = contentColorFor(
      MaterialTheme.colors.primarySurface
    ), elevation = AppBarDefaults.TopAppBarElevation) {
      // FlowRow moves tabs onto another line when the width cannot fit all five; SpaceEvenly
      // spreads each line's tabs, and crossAxisSpacing puts 4dp between wrapped lines.
      FlowRow(
        Modifier
          .padding(vertical = 4.dp)
          .fillMaxWidth(),
        mainAxisAlignment = MainAxisAlignment.SpaceEvenly,
        crossAxisSpacing = 4.dp,
      ) {
        IconLabelTab(
          icon = { Icon(Icons.Rounded.DoneAll, null, Modifier.size(30.dp)) },
          text = "Select all",
        ) {
          threadViewModel.selectAll()
        }
        IconLabelTab(
          icon = { Icon(Icons.Rounded.AssignmentTurnedIn, null, Modifier.size(30.dp)) },
          text = "Complete"
        ) {
          threadViewModel.completeMessages()
        }
        IconLabelTab(
          icon = { Icon(Icons.Rounded.Forward, null, Modifier.size(30.dp)) },
          text = "Forward"
        ) {
          threadViewModel.forwardMessages()
        }
        IconLabelTab(
          icon = { Icon(Icons.Rounded.Delete, null, Modifier.size(30.dp)) },
          text = "Delete"
        ) {
          // The goToInbox callback and the snackbar setter are handed to the view model's delete
          // dialog, so any navigation or snackbar after deletion is driven from there, not from
          // this composable.
          threadViewModel.showDeleteDialog(goToInbox, snackbarState::setSnackbarValues)
        }
        IconLabelTab(
          icon = { Icon(Icons.Rounded.Close, null, Modifier.size(30.dp)) },
          text = "Cancel"
        ) {
          // Unlike the other tabs, which call view-model methods, Cancel clears the
          // selectedMessages collection directly.
          threadViewModel.selectedMessages.clear()
        }
      }
    }
}

/**
 * Draws a clickable column with the icon stacked above a centered label; the whole column is the
 * touch target.
 */
@Composable
internal fun IconLabelTab(
    icon: @Composable () -> Unit,
    text: String,
    onClick: () -> Unit,
) {
    // remember keeps one interaction source across recompositions, so a press in progress is not
    // dropped when the bar recomposes.
    val interactionSource = remember { MutableInteractionSource() }
    // A 30dp radius gives a 60dp ripple circle, twice the 30dp icon size the callers pass.
    val ripple = ripple(radius = 30.dp)
    Column(
        modifier = Modifier
            .clickable(
                interactionSource = interactionSource,
                indication = ripple,
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        icon()
        // The label uses button typography reduced to 12sp with 1sp letter spacing and centered
        // alignment, so a label that wraps stays under the icon.
        Text(
            text = text,
            style = MaterialTheme.typography.button.copy(
                fontSize = 12.sp,
                letterSpacing = 1.sp,
                textAlign = TextAlign.Center

            )
        )
    }
}
