/*
 * Shows a dialog that lists the attachments to forward, each with a thumbnail, a checkbox and a
 * "Preview" link, and lets the user choose among them before passing the choice on. Taps change a
 * remembered state list. Each item's checked look is derived from that list, and the list's summed
 * file sizes feed AttachmentCapacityText. That composable works out whether the sum is under the
 * limit and reports the flag back through a callback, which enables or disables Continue.
 * Thumbnails and files are requested by attachId through the caller's callbacks, so this file
 * never loads data itself.
 */
package com.tallera.secure67.screens.newMessage

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.composables.MsmGenericDialog
import com.tallera.common.composables.msmCheckboxColors
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure67.composables.MsmAttachmentThumbnail
import com.tallera.secure67.networking.responseClasses.Attachment
import com.tallera.secure67.utils.FileHelper
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment
import com.tallera.common.constants.ONE_MB
import java.io.File

@Composable
fun SelectForwardAttachmentsDialog(
    forwardAttachments: List<Attachment>,
    setThumbnailImage: (Int, (Bitmap?) -> Unit) -> Unit,
    setFile: (Int, String, (File?) -> Unit) -> Unit,
    dialogState: MsmDialogState,
    closeDialog: () -> Unit,
    maxAttachmentMb: Int,
    setIntentTimestamp: () -> Unit,
    addForwardAttachments: (List<Attachment>) -> Unit
) {
    // A snapshot state list, so the contains() checks in each item and the size fold below
    // recompose when it changes; remember keeps the selection across recompositions.
    val selectedAttachments = remember {
        mutableStateListOf<Attachment>()
    }

    // The result callback is empty, so the viewer's result is ignored; the launcher only exists to
    // be handed to launchFileViewer.
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    // onDismissRequest does nothing here, so only the Cancel and Continue buttons call
    // closeDialog.
    MsmGenericDialog(
        title = "Select attachments to forward",
        onDismissRequest = {}
    ) {
        Column {
            // weight(1f, false) lets the scrolling grid take at most the leftover height, so the
            // capacity text and buttons below stay on screen when there are many items.
            FlowRow(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 4.dp)
                    .background(MaterialTheme.colors.lightGraySurface, RoundedCornerShape(8.dp))
                    .padding(4.dp)
                    .weight(1f, false)
                    .fillMaxWidth(),
                mainAxisAlignment = MainAxisAlignment.SpaceEvenly,
                crossAxisSpacing = 4.dp
            ) {
                // Items are shown newest-last reversed: a list [A, B, C] is laid out as C, B, A.
                for (attachment in forwardAttachments.reversed()) {
                    // derivedStateOf makes this item recompose only when its own selected flag
                    // flips, not on every change to the list.
                    val attachmentSelected = remember {
                        derivedStateOf {
                            selectedAttachments.contains(attachment)
                        }
                    }
                    // Clipping before clickable keeps the touch ripple inside the same 8dp rounded
                    // shape as the border.
                    val clickModifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(
                            onClick = remember(
                                attachmentSelected,
                                selectedAttachments,
                                attachment
                            ) {
                                {
                                    // Selecting an attachment replaces any previous selection
                                    if (attachmentSelected.value)
                                        // Tapping the already-selected item leaves the selection
                                        // empty.
                                        selectedAttachments.remove(attachment)
                                    else {
                                        // Clearing first keeps the list at no more than one
                                        // element.
                                        selectedAttachments.clear()
                                        selectedAttachments.add(attachment)
                                    }
                                }
                            }
                        )
                    val borderModifier = if (attachmentSelected.value) {
                        Modifier.border(
                            2.dp, MaterialTheme.colors.onSurface, RoundedCornerShape(8.dp)
                        )
                    } else Modifier
                    Column(
                        modifier = clickModifier
                            .then(borderModifier)
                            .padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // onCheckedChange = null makes the checkbox display-only; the tap is
                            // handled by the surrounding Column's clickable.
                            Checkbox(
                                checked = attachmentSelected.value,
                                onCheckedChange = null,
                                colors = msmCheckboxColors()
                            )
                            // Each item holds its own bitmap state, starting as null until
                            // setThumbnailImage delivers one through the callback below, which
                            // writes it here and triggers a redraw.
                            val thumbnail = remember {
                                mutableStateOf<Bitmap?>(null)
                            }
                            MsmAttachmentThumbnail(
                                size = 90.dp,
                                fileType = attachment.fileType,
                                name = attachment.name,
                                thumbnail = thumbnail.value,
                                setThumbnail = remember(setThumbnailImage, attachment, thumbnail) {
                                    { setThumbnailImage(attachment.attachId) { thumbnail.value = it } }
                                }
                            )
                        }
                        Text(
                            text = "Preview",
                            modifier = Modifier.clickable {
                                // launchFileViewer comes from FileHelper's scope as an extension
                                // on Attachment and gets the launcher, the caller's file lookup,
                                // the dialog state and the timestamp setter.
                                with(FileHelper) { attachment.launchFileViewer(
                                    launcher,
                                    setFile,
                                    dialogState,
                                    setIntentTimestamp
                                ) }
                            },
                            textDecoration = TextDecoration.Underline,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }
            // With at most one item selected, this is either 0 or that item's fileSize in bytes.
            // Reading the state list here recomposes the sum whenever the selection changes.
            val attachmentSum = selectedAttachments.fold(initial = 0) { acc, a -> acc + a.fileSize }
            // Starts true, so Continue is enabled until AttachmentCapacityText reports otherwise.
            var underAttachmentLimit by remember {
                mutableStateOf(true)
            }
            AttachmentCapacityText(
                modifier = Modifier.padding(4.dp),
                attachmentSum = attachmentSum,
                maxAttachmentMb = maxAttachmentMb,
                setUnderAttachmentLimit = { underAttachmentLimit = it }
            )
            // Cancel closes without calling addForwardAttachments, so the selection is dropped.
            val cancelButton = DialogButton(text = "Cancel", onClick = closeDialog)
            val continueButton =
                DialogButton(
                    text = "Continue",
                    enabled = underAttachmentLimit,
                    onClick = remember(addForwardAttachments, selectedAttachments, closeDialog) {
                        {
                            // The dialog's own state list is passed. With nothing selected,
                            // Continue still runs and passes an empty list.
                            addForwardAttachments(selectedAttachments)
                            closeDialog()
                        }
                    }
                )
            AlertDialogButtonRow(cancelButton, continueButton)
        }
    }
}

/**
 * Formats the selected byte total as megabytes against the limit, highlights it in red when not
 * under the limit, and pushes that flag to the caller. It is a ColumnScope extension so it can
 * align itself to the end of the column.
 */
@Composable
fun ColumnScope.AttachmentCapacityText(
    modifier: Modifier = Modifier,
    attachmentSum: Int,
    maxAttachmentMb: Int,
    setUnderAttachmentLimit: (Boolean) -> Unit
) {
    val sumString = remember(attachmentSum) {
        derivedStateOf {
            // ONE_MB is 1024 * 1024 bytes, so 1572864 bytes shows as "1.50". String.format
            // uses the default locale, so the decimal separator can be a comma.
            String.format(
                "%.2f",
                attachmentSum.toDouble() / ONE_MB
            )
        }
    }
    // The comparison is strict, so reaching the limit exactly counts as over: with maxAttachmentMb
    // = 10 the bound is 10485760, and a sum of 10485760 gives false.
    val underAttachmentLimit = remember(maxAttachmentMb, attachmentSum) {
        derivedStateOf {
            maxAttachmentMb * ONE_MB > attachmentSum
        }
    }
    // Keyed on the flag, so it runs on first composition and again each time the flag flips. The
    // parent's underAttachmentLimit therefore updates after this composition, and Continue's
    // enabled state changes on the next recomposition.
    LaunchedEffect(key1 = underAttachmentLimit.value) {
        setUnderAttachmentLimit(underAttachmentLimit.value)
    }
    // Both branches add 4dp padding, so the text does not change size when the red background
    // appears.
    val capacityModifier = modifier
        .align(Alignment.End)
        .then(
            if (underAttachmentLimit.value) Modifier.padding(4.dp) else Modifier
                .background(
                    Color.Red,
                    RoundedCornerShape(8.dp)
                )
                .padding(4.dp)
        )
    // White text is used on the red background; otherwise the theme's onSurface color is used.
    Text(
        text = "${sumString.value} / ${maxAttachmentMb}mb",
        modifier = capacityModifier,
        color = if (underAttachmentLimit.value) MaterialTheme.colors.onSurface else Color.White
    )
}
