/*
 * Shows a dialog where the user picks which attachments to forward, can preview each one, and sees
 * the combined size of the picks against a megabyte cap. The selection is kept in one snapshot
 * state list, and every tile derives its checked look from that list. The capacity text reports
 * through a callback whether the total is under the cap, and that flag enables or disables
 * Continue. Thumbnails and preview files are requested lazily through callbacks supplied by the
 * caller, and Continue hands the selection to addForwardAttachments before closing.
 */
package com.tallera.secure70.screens.newMessage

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
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.composables.msmCheckboxColors
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.composables.MsmAttachmentThumbnail
import com.tallera.secure70.models.ForwardMsmAttachmentData
import com.tallera.secure70.utils.FileHelper
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment
import androidx.compose.runtime.Composable
import java.io.File

@Composable
fun SelectForwardAttachmentsDialog(
	forwardAttachments: List<ForwardMsmAttachmentData>,
	setThumbnailImage: (Int,Int,(Bitmap?)->Unit)->Unit,
	setFile: (Int, String, Long, (File?)->Unit)->Unit,
	dialogState: MsmDialogState,
	closeDialog: ()->Unit,
	maxAttachmentMb: Int,
	setIntentTimestamp: ()->Unit,
	addForwardAttachments: (List<ForwardMsmAttachmentData>)->Unit
) {
	// A snapshot list makes add and remove trigger recomposition of the derived readers below;
	// contains relies on the equality of ForwardMsmAttachmentData.
	val selectedAttachments = remember { mutableStateListOf<ForwardMsmAttachmentData>() }
	// The result callback is empty; the launcher exists only so launchFileViewer can start a
	// viewer activity.
	val intentLauncher =
		rememberLauncherForActivityResult(
			contract = ActivityResultContracts.StartActivityForResult(),
			onResult = { }
		)


	// The dismiss request does nothing, so only Cancel or Continue close the dialog from here.
	MsmGenericDialog(
		title = "Select attachments to forward",

		onDismissRequest = { },
	) {
		Column(
			verticalArrangement = Arrangement.Top,
		) {
			// weight with fill set to false lets the grid shrink to its content yet yield room to
			// the capacity text and buttons, scrolling when it grows taller.
			FlowRow(
				modifier = Modifier
					.verticalScroll(rememberScrollState())
					.padding(horizontal = 4.dp)
					.background(
						color = MaterialTheme.colors.lightGraySurface,
						shape = RoundedCornerShape(8.dp)
					)
					.padding(4.dp)
					.weight(1f,false)
					.fillMaxWidth(),
				mainAxisAlignment = MainAxisAlignment.SpaceEvenly,
				crossAxisSpacing = 4.dp
			) {
				// Tiles are laid out in reverse list order, so the last attachment is shown first.
				forwardAttachments.reversed().forEach { attach ->
					val attachmentSelected = remember {
						// Each tile reads only its own membership, so it recomposes when that one
						// value flips rather than on every list change.
						derivedStateOf { selectedAttachments.contains(attach) }
					}
					val selectAttachmentModifier = Modifier
						.clip(RoundedCornerShape(8.dp))
						.clickable {
							// Tapping the tile toggles membership: a selected attachment is
							// removed, an unselected one is added.
							if (attachmentSelected.value) {
								selectedAttachments.remove(attach)
							} else {
								selectedAttachments.add(attach)
							}
						}
						.let { modifier ->
							if (attachmentSelected.value) {
								// The border follows clip and clickable but comes before the inner
								// padding, so it outlines the whole clipped tile.
								modifier.border(
									width = 2.dp,
									color = MaterialTheme.colors.onSurface,
									shape = RoundedCornerShape(8.dp)
								)
							} else {
								modifier
							}
						}
						.padding(8.dp)
					Column(
						modifier = selectAttachmentModifier,
						horizontalAlignment = Alignment.CenterHorizontally
					) {
						Row(
							verticalAlignment = Alignment.CenterVertically
						) {
							// With a null onCheckedChange the checkbox only displays state; taps
							// are handled by the tile's clickable.
							Checkbox(
								checked = attachmentSelected.value,
								onCheckedChange = null,
								colors = msmCheckboxColors()
							)
							// Starts null and is filled once MsmAttachmentThumbnail calls
							// setThumbnail, which passes the attachment and message ids to the
							// caller and stores the returned bitmap.
							var thumbnail: Bitmap? by remember {
								mutableStateOf(null)
							}
							MsmAttachmentThumbnail(
								size = 90.dp,
								fileType = attach.fileType,
								name = attach.name,
								thumbnail = thumbnail,
								setThumbnail = {
									setThumbnailImage(
										attach.attachmentId,
										attach.messageId
									) { bitmap ->
										thumbnail = bitmap
									}
								}
							)
						}
						Text(
							text = "Preview",
							modifier = Modifier.clickable {
								with(FileHelper) {
									// launchFileViewer is an extension declared inside FileHelper,
									// so it is reachable only within this with scope.
									attach.launchFileViewer(
										intentLauncher = intentLauncher,
										setFile = setFile,
										dialogState = dialogState,
										setIntentTimestamp = setIntentTimestamp
									)
								}
							},
							textDecoration = TextDecoration.Underline,
							overflow = TextOverflow.Ellipsis,
							maxLines = 1
						)
					}
				}
			}

			// Starts true and is overwritten by the effect inside AttachmentCapacityText.
			var underAttachmentLimit by remember { mutableStateOf(true) }
			// The sum is in bytes and is recomputed on every recomposition of the dialog.
			AttachmentCapacityText(
				modifier = Modifier.padding(4.dp),
				attachmentSum = selectedAttachments.sumOf { attach -> attach.fileSize.toInt() },
				maxAttachmentMb = maxAttachmentMb,
				setUnderAttachmentLimit = { enabled -> underAttachmentLimit = enabled },
			)


			// Continue passes the live selection list itself and then closes the dialog.
			AlertDialogButtonRow(
				negativeButton = DialogButton(text = "Cancel",
					onClick = {
						closeDialog()
					},
				),
				positiveButton = DialogButton(
					text = "Continue",
					enabled = underAttachmentLimit,
					onClick = {
						addForwardAttachments(selectedAttachments)
						closeDialog()
					},
				)
			)
		}
	}
}

/**
 * Shows the selected total in megabytes against the cap, right-aligned, and reports to the caller
 * whether the total is still under the cap.
 */
@Composable
fun ColumnScope.AttachmentCapacityText(
	modifier: Modifier = Modifier,
	attachmentSum: Int,
	maxAttachmentMb: Int,
	setUnderAttachmentLimit : (enabled : Boolean) -> Unit,
){
	val sumString = remember(attachmentSum) {
		derivedStateOf {
			// For example, 1572864 bytes divided by 1048576 formats as 1.50; the decimal separator
			// follows the default locale.
			String.format("%.2f", attachmentSum / (1024.0 * 1024.0))
		}
	}
	val underAttachmentLimit = remember(maxAttachmentMb,attachmentSum) {
		derivedStateOf {
			// The Long multiplication keeps the cap from overflowing Int. The comparison is
			// strict, so with a 10 MB cap a total of exactly 10485760 bytes already counts as
			// over.
			maxAttachmentMb * (1024L * 1024L) > attachmentSum
		}
	}
	// The effect re-runs only when the boolean changes; the first composition reports the initial
	// value.
	LaunchedEffect(underAttachmentLimit.value) {
		setUnderAttachmentLimit(underAttachmentLimit.value)
	}
	Text(
		text = "${sumString.value} / ${maxAttachmentMb}mb",
		modifier = modifier
			.align(Alignment.End)
			.let {
				// Under the cap the text keeps the surface colour, and over it the text turns
				// white on a red rounded background.
				if(underAttachmentLimit.value){
					it.padding(4.dp)
				} else {
					it
						.background(
							color = Color.Red,
							shape = RoundedCornerShape(8.dp)
						)
						.padding(4.dp)
				}

			},
		color = if (underAttachmentLimit.value) {
			MaterialTheme.colors.onSurface
		} else {
			Color.White
		},
	)
}
