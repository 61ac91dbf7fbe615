/*
 * Shows a dialog where the user picks an attachment to forward from a wrap-around grid of
 * thumbnails, each with a preview link. The chosen items live in a snapshot state list, and their
 * byte sizes are summed on each recomposition and passed to AttachmentCapacityText. That
 * composable compares the sum with the megabyte limit and reports the result back through a
 * callback into underAttachmentLimit, which enables or disables Continue. Continue passes the
 * selection to addForwardAttachments and then calls closeDialog, while Cancel only closes.
 */
package com.tallera.secure68.screens.newMessage

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.AlertDialogButtonRow
import com.tallera.common.composables.MsmGenericDialog
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.composables.msmCheckboxColors
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure68.composables.MsmAttachmentThumbnail
import com.tallera.secure68.networking.responseClasses.Attachment
import com.tallera.secure68.utils.FileHelper
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment
import com.tallera.common.constants.ONE_MB
import java.io.File

/**
 * setThumbnailImage is called with an attachment's attachId and a callback that receives the
 * bitmap (or null). setFile, dialogState and setIntentTimestamp are not used here directly; they
 * are passed on to FileHelper.launchFileViewer when Preview is tapped.
 */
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
    // A SnapshotStateList, so adding or removing items recomposes every reader: the per-item
    // derived flags, the size sum and the Continue action.
    val selectedAttachments = remember {
        mutableStateListOf<Attachment>()
    }
    // The result callback is empty, so nothing is done when the launched activity returns; the
    // launcher is only passed to FileHelper.launchFileViewer.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
    }
    // The dismiss handler does nothing, so the dialog closes only through closeDialog on its
    // buttons.
    MsmGenericDialog(onDismissRequest = {}, title = "Select attachments to forward") {
        Column {
            // weight(1f, fill = false) lets the grid take no more height than its content and
            // scroll inside that space, so the capacity text and buttons below it stay on screen.
            FlowRow(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 4.dp)
                    .background(
                        MaterialTheme.colors.lightGraySurface, RoundedCornerShape(8.dp)
                    )
                    .padding(4.dp)
                    .weight(weight = 1f, fill = false)
                    .fillMaxWidth(),
                mainAxisAlignment = MainAxisAlignment.SpaceEvenly,
                crossAxisSpacing = 4.dp
            ) {
                // The list is shown in reverse, so its last attachment appears first.
                forwardAttachments.reversed().forEach { attachment ->
                    val attachmentSelected = remember {
                        // Reads membership through the snapshot list, so this item's flag updates
                        // whenever the selection changes.
                        derivedStateOf {
                            selectedAttachments.contains(attachment)
                        }
                    }
                    Column(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable {
                                // Tapping the selected item clears it and leaves nothing selected,
                                // and tapping any other item replaces the selection, so the list
                                // holds zero or one attachment.
                                if (attachmentSelected.value)
                                    selectedAttachments.remove(attachment)
                                else {
                                    // Only one attachment is kept selected at a time
                                    selectedAttachments.clear()
                                    selectedAttachments.add(attachment)
                                }
                            }
                            .then(
                                if (attachmentSelected.value) {
                                    Modifier.border(
                                        width = 2.dp,
                                        color = MaterialTheme.colors.onSurface,
                                        shape = RoundedCornerShape(8.dp)
                                    )
                                } else
                                    Modifier
                            )
                            .padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // With onCheckedChange null the checkbox only shows the state, and
                            // taps are handled by the enclosing Column's clickable.
                            Checkbox(
                                checked = attachmentSelected.value,
                                onCheckedChange = null,
                                colors = msmCheckboxColors()
                            )
                            // Starts null; when the thumbnail asks for an image, the bitmap
                            // delivered by setThumbnailImage is written here, which recomposes
                            // this item with the loaded image.
                            val thumbnail = remember {
                                mutableStateOf<Bitmap?>(null)
                            }
                            MsmAttachmentThumbnail(size = 90.dp,
                                fileType = attachment.fileType,
                                name = attachment.name,
                                thumbnail = thumbnail.value,
                                setThumbnail = {
                                    setThumbnailImage(attachment.attachId) {
                                        thumbnail.value = it
                                    }
                                })
                        }
                        // This Text has its own clickable, which handles taps on the link and
                        // opens the attachment in a viewer instead of changing the selection.
                        Text(text = "Preview",
                            modifier = Modifier.clickable {
                                FileHelper.launchFileViewer(
                                    attachment,
                                    launcher,
                                    setFile,
                                    dialogState,
                                    setIntentTimestamp
                                )
                            },
                            textDecoration = TextDecoration.Underline,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }
            // Starts true, so Continue stays enabled until AttachmentCapacityText's effect reports
            // the limit has been reached.
            val underAttachmentLimit = remember {
                mutableStateOf(true)
            }
            // fileSize is in bytes, matching the byte comparison and the 1048576 divisor in
            // AttachmentCapacityText, and the sum is rebuilt on every recomposition. For example,
            // selections of 500,000 and 700,000 bytes give 1,200,000.
            var attachmentSum = 0
            selectedAttachments.forEach { attachment ->
                attachmentSum += attachment.fileSize
            }
            // Keyed on the state object, so the same setter lambda is kept across recompositions.
            AttachmentCapacityText(modifier = Modifier.padding(4.dp),
                attachmentSum = attachmentSum,
                maxAttachmentMb = maxAttachmentMb,
                setUnderAttachmentLimit = remember(underAttachmentLimit) {
                    {
                        underAttachmentLimit.value = it
                    }
                })
            // The positive button hands over the live selection list itself before closing, and it
            // is enabled only while the total is under the limit.
            AlertDialogButtonRow(
                negativeButton = DialogButton(text = "Cancel", onClick = { closeDialog() }),
                positiveButton = DialogButton(
                    text = "Continue", enabled = underAttachmentLimit.value, onClick = {
                        addForwardAttachments(selectedAttachments)
                        closeDialog()
                    })
            )
        }
    }
}

/**
 * Shows "used / max mb" right-aligned in the column, with a red background and white text once the
 * sum reaches the limit. It also sends the under-limit flag to its caller whenever that flag
 * changes.
 */
@Composable
fun ColumnScope.AttachmentCapacityText(
    modifier: Modifier = Modifier, attachmentSum: Int, maxAttachmentMb: Int,
    setUnderAttachmentLimit: (Boolean) -> Unit
) {
    // Converts bytes to mebibytes with two decimals, e.g. 1,572,864 bytes gives "1.50".
    // String.format uses the default locale, so the decimal separator follows the device settings.
    val sumString: State<String> = derivedStateOf {
        "%.2f".format(attachmentSum.div(1048576.0))
    }
    // The comparison is strict, so a sum exactly equal to maxAttachmentMb * ONE_MB counts as over
    // the limit.
    val underAttachmentLimit = derivedStateOf {
        (maxAttachmentMb * ONE_MB) > attachmentSum
    }
    // Keyed on the boolean, so the effect runs on first composition and again only when the flag
    // flips, not on every size change.
    LaunchedEffect(key1 = underAttachmentLimit.value) {
        setUnderAttachmentLimit(underAttachmentLimit.value)
    }
    Text(
        text = "${sumString.value} / ${maxAttachmentMb}mb",
        modifier = modifier
            .align(Alignment.End)
            .then(
                if (underAttachmentLimit.value) {
                    Modifier.padding(4.dp)
                } else {
                    // The red background is applied before the padding, so it fills the padded
                    // area behind the text.
                    Modifier
                        .background(
                            Color.Red, RoundedCornerShape(8.dp)
                        )
                        .padding(4.dp)
                }
            ), color =
            if (underAttachmentLimit.value) {
                MaterialTheme.colors.onSurface
            } else {
                Color.White
            }
    )
}
