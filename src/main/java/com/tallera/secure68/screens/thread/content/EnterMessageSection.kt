/*
 * Builds a thread's message composer, stacked in one column: an optional quick-phrase panel, a
 * strip of pending attachment thumbnails with a size readout, and an input row. The input row
 * holds the attach menu, the priority button, the text field and a send or quick-phrase button.
 * EnterMessageRow holds only the quick-phrase visibility flag. The message text is hoisted to the
 * caller through messageTextFieldValue and its setter, while attachments, priority and reply
 * permission are read from SendMessageViewModelParent. AddStuffButton turns menu choices into
 * file, camera, video or audio launches and hands each result to the view model, whose
 * attachmentsList then drives the thumbnail strip. SendMessageArrow switches between sending and
 * toggling quick phrases depending on whether there is anything to send.
 */
package com.tallera.secure68.screens.thread.content

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.ExpandableMenuButton
import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.expandableMenuItemDefault
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.enums.FileTypes
import com.tallera.secure68.composables.MsmAttachmentThumbnail
import com.tallera.secure68.composables.ATTACHMENT_BOX_SIZE
import com.tallera.secure68.models.MsmAttachment
import com.tallera.secure68.networking.responseClasses.QuickPhrase
import com.tallera.secure68.screens.newMessage.AttachmentCapacityText
import com.tallera.secure68.utils.launchers.rememberAudioLauncher
import com.tallera.secure68.utils.launchers.rememberCameraLauncher
import com.tallera.secure68.utils.launchers.rememberFileLauncher
import com.tallera.secure68.utils.launchers.rememberRecordVideoLauncher
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Lays out the composer. The modifier parameter is applied only to the text field, combined with
 * weight(1f), not to the Surface, so callers cannot size the whole row through it. sendMessage
 * receives a callback that the caller must invoke to clear the field.
 */
@Composable
fun EnterMessageRow(
    modifier: Modifier = Modifier,
    setIntentTimestamp: () -> Unit,
    viewModel: SendMessageViewModelParent,
    setSnackbar: (String) -> Unit,
    sendMessage: (() -> Unit) -> Unit,
    messageTextFieldValue: TextFieldValue,
    setMessageTextFieldValue: (TextFieldValue) -> Unit,
    exceededMaxContacts: Boolean = false
) {
    // Kept in local remembered state, so the flag starts false again whenever this composable
    // re-enters the composition. The setter is shared by the menu item, the panel header and the
    // send-arrow toggle.
    val (quickPhrasesVisible, setQuickPhrasesVisible) = remember { mutableStateOf(false) }
    // A null list from the view model is treated as empty, which makes QuickPhrasesColumn show its
    // "No quick phrases" placeholder instead of a list.
    val quickPhrases = viewModel.quickPhrases ?: emptyList()

    Surface(
        color = MaterialTheme.colors.lightGraySurface,
        elevation = 4.dp
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Animated show/hide
            AnimatedVisibility(
                visible = quickPhrasesVisible,
            ) {
                QuickPhrasesColumn(
                    setQuickPhrasesVisible,
                    quickPhrases,
                    messageTextFieldValue,
                    setMessageTextFieldValue
                )
            }

            // Attachment previews row
            if (viewModel.attachmentsList.isNotEmpty()) {
                // The spacer, strip and size text are emitted only when attachments exist, so an
                // empty list adds no height above the input row.
                Spacer(Modifier.height(8.dp))

                // Height is capped at one attachment box plus 24.dp, so further wrapped rows of
                // thumbnails scroll inside the strip instead of pushing the input row upward.
                FlowRow(
                    modifier = Modifier
                        .heightIn(min = 0.dp, max = ATTACHMENT_BOX_SIZE + 24.dp)
                        .verticalScroll(rememberScrollState())
                        .background(
                            MaterialTheme.colors.surface.copy(alpha = 0.4f),
                            RoundedCornerShape(8.dp)
                        ),
                    mainAxisAlignment = MainAxisAlignment.Center
                ) {
                    // The strip is rebuilt from attachmentsList on each recomposition, so it
                    // always mirrors the view model's current list.
                    for (attachment in viewModel.attachmentsList) {
                        // Each box captures its own attachment, so tapping a cancel icon passes
                        // exactly that item to removeAttachment.
                        AttachmentBox(attachment) {
                            viewModel.removeAttachment(attachment)
                        }
                    }
                }

                // Sums every attachment's fileSize and truncates the result to Int for
                // AttachmentCapacityText. For example, sizes 1500000 and 2000000 give 3500000,
                // which is passed alongside attachmentMaxMb. The trailing {} is a no-op action.
                val totalSize = viewModel.attachmentsList.sumOf { it.fileSize }
                AttachmentCapacityText(
                    Modifier.padding(end = 8.dp),
                    totalSize.toInt(),
                    viewModel.attachmentMaxMb,
                    {}
                )
            }

            // Input row
            Row(
                modifier = Modifier
                    .background(Color.Transparent)
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // 1) Add Button
                AddStuffButton(
                    setIntentTimestamp = setIntentTimestamp,
                    threadViewModel = viewModel,
                    setQuickPhrasesVisible = setQuickPhrasesVisible,
                    setSnackbar = setSnackbar,
                )
                PriorityButton(viewModel)
                Spacer(modifier = Modifier.width(8.dp))
                // 2) Text Field
                OutlinedTextField(
                    value = messageTextFieldValue,
                    onValueChange = setMessageTextFieldValue,
                    modifier = modifier
                        .weight(1f),
                    enabled = viewModel.canReplyMessage,
                    placeholder = {
                        Text(if (viewModel.canReplyMessage) "Message" else "Replies disabled")
                    },
                    trailingIcon = {
                        if (viewModel.isHighPriority()) {
                            // Shown only for high priority. It works together with isError below,
                            // which draws the field in the error colour.
                            Icon(
                                Icons.Default.PriorityHigh,
                                contentDescription = "High priority",
                                tint = Color.Red
                            )
                        }
                    },
                    isError = viewModel.isHighPriority(),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences
                    ),
                    singleLine = false,
                    maxLines = 5,
                    colors = TextFieldDefaults.outlinedTextFieldColors(
                        backgroundColor = MaterialTheme.colors.surface,
                    )
                )

                Spacer(modifier = Modifier.width(8.dp))

                // 3) Send Button
                SendMessageArrow(
                    sendMessage = {
                        // Clear the text field once the message has been sent
                        sendMessage { setMessageTextFieldValue(TextFieldValue("")) }
                    },
                    message = messageTextFieldValue.text,
                    viewModel = viewModel,
                    toggleQuickPhrasesVisible = {
                        setQuickPhrasesVisible(!quickPhrasesVisible)
                    },
                    exceededMaxContacts
                )
            }
        }
    }
}

/**
 * Shows one pending attachment's 90.dp thumbnail with a red cancel icon overlaid at its top-end
 * corner. The 12.dp top and end padding on the thumbnail leaves room for the 32.dp icon to
 * overhang it.
 */
@Composable
fun AttachmentBox(
    attachment: MsmAttachment,
    removeAttachment: () -> Unit
) {
    // Keys the group by file name, so state remembered inside a thumbnail follows the attachment
    // rather than its position when an earlier one is removed.
    key(attachment.name) {
        Box {
            MsmAttachmentThumbnail(
                Modifier.padding(top = 12.dp, end = 12.dp),
                90.dp,
                attachment.fileType,
                attachment.name,
                attachment.thumbnail,
                {}
            )
            Image(
                Icons.Default.Cancel,
                contentDescription = "Attachment thumbnail",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(32.dp)
                    .clickable { removeAttachment() },
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(Color.Red)
            )
        }
    }
}

/**
 * Shows the quick-phrase panel: a tappable header that hides it, then either a placeholder or a
 * list. Taps append to messageTextFieldValue as captured at this panel's last composition.
 */
@Composable
fun QuickPhrasesColumn(
    setQuickPhrasesVisible: (Boolean) -> Unit,
    quickPhrases: List<QuickPhrase>,
    messageTextFieldValue: TextFieldValue,
    setMessageTextFieldValue: (TextFieldValue) -> Unit
) {
    Column {
        // Header row with "clear" button
        Row(
            Modifier
                .fillMaxWidth()
                .background(Color.DarkGray)
                .clickable {
                    // Tapping anywhere in the header strip, not only the arrow icon, closes the
                    // panel.
                    setQuickPhrasesVisible(false)
                },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                Icons.Default.ExpandMore,
                contentDescription = "Clear quick phrases",
                modifier = Modifier.size(48.dp),
                tint = Color.White
            )
        }

        // List
        if (quickPhrases.isEmpty()) {
            Box(
                modifier = Modifier
                    .background(MaterialTheme.colors.surface)
                    .fillMaxWidth()
            ) {
                Text(
                    text = "No quick phrases",
                    modifier = Modifier
                        .alpha(0.8f)
                        .padding(8.dp)
                        .align(Alignment.Center)
                )
            }
        } else {
            // heightIn(max = 200.dp) keeps a long phrase list scrolling inside the panel instead
            // of growing without bound.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colors.surface)
                    .heightIn(max = 200.dp),
                contentPadding = PaddingValues(
                    horizontal = 0.dp,
                    vertical = 4.dp
                )
            ) {
                items(quickPhrases) { quickPhrase ->
                    Text(
                        text = quickPhrase.text,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Append the phrase and move the cursor to the end
                                val newText = messageTextFieldValue.text + quickPhrase.text
                                // Appends with no separator and collapses the selection at the
                                // end. For example, "Hi " plus "Running late" gives a 15-character
                                // text with the cursor at 15. Any earlier cursor position or
                                // selection is discarded.
                                setMessageTextFieldValue(
                                    TextFieldValue(newText, TextRange(newText.length))
                                )
                                // Closing right after the insert means each opening of the panel
                                // adds at most one phrase.
                                setQuickPhrasesVisible(false)
                            }
                            .padding(8.dp)
                    )
                }
            }
        }
    }
}

/**
 * Attach menu button. It builds four launchers and a quick-phrase item, and routes each launcher's
 * result to the view model. fabState tracks whether the menu is expanded and is reset to false
 * when a launcher returns its result.
 */
@Composable
fun AddStuffButton(
    setIntentTimestamp: () -> Unit,
    threadViewModel: SendMessageViewModelParent,
    setQuickPhrasesVisible: (Boolean) -> Unit,
    setSnackbar: (String) -> Unit,
) {
    var fabState by remember { mutableStateOf(false) }
    // Read on each recomposition and used only to colour the menu button red.
    val highPriority = threadViewModel.isHighPriority()
    val context = LocalContext.current
    // While true, a loading dialog is composed. Only the file and photo paths set this flag.
    val (loading, setLoading) = remember { mutableStateOf(false) }
    if (loading) {
        LoadingMsmDialog()
    }
    // The menu's snackbar, where null means none is shown. The same setter is handed to the
    // camera, video and audio launchers, so they share this state.
    val (attachmentMenuSnackbarState, setAttachmentMenuSnackbarState) =
        remember { mutableStateOf<SnackbarValues?>(null) }
    // Used by each attachment item when attachmentsEnabled is false. Its Dismiss action clears the
    // state back to null.
    val setSnackbarAttachmentsDisabled = {
        setAttachmentMenuSnackbarState(
            SnackbarValues(
                "Attachments disabled",
                "Dismiss",
                { setAttachmentMenuSnackbarState(null) }
            )
        )
    }
    // remember has no key, so galleryAccessEnabled is read once when this composable enters the
    // composition, and later changes keep the first list. Without gallery access only PDFs are
    // offered.
    val mimeTypes = remember {
        if (threadViewModel.galleryAccessEnabled) {
            arrayOf("image/*", "video/*", "application/pdf", "audio/*")
        } else {
            arrayOf("application/pdf")
        }
    }

    val coroutineScope = rememberCoroutineScope()

    // The result callback closes the menu first. A null uri adds nothing.
    val fileLauncher = rememberFileLauncher(
        setIntentTimestamp,
        mimeTypes,
        { uri ->
            fabState = false
            uri?.let {
                // Adding the device file runs on the IO dispatcher. The loading flag brackets the
                // call, so the dialog stays up until addAttachmentFromDevice returns, and
                // setSnackbar is passed so it can show a message.
                coroutineScope.launch(Dispatchers.IO) {
                    setLoading(true)
                    threadViewModel.addAttachmentFromDevice(it, setSnackbar)
                    setLoading(false)
                }
            }
        }
    )

    val cameraLauncher = rememberCameraLauncher(
        setIntentTimestamp,
        setAttachmentMenuSnackbarState,
        { photoFile ->
            fabState = false
            photoFile?.let {
                // A captured photo takes the same IO-and-loading path as a picked file, tagged
                // FileTypes.PHOTO.
                coroutineScope.launch(Dispatchers.IO) {
                    setLoading(true)
                    threadViewModel.addCapturedAttachment(it, FileTypes.PHOTO, setSnackbar)
                    setLoading(false)
                }
            }
        }
    )

    val videoLauncher = rememberRecordVideoLauncher(
        setIntentTimestamp,
        setAttachmentMenuSnackbarState,
        { photoFile ->
            fabState = false
            photoFile?.let {
                // Unlike the photo path, a video is added directly in the callback, with no IO
                // coroutine and no loading dialog.
                threadViewModel.addCapturedAttachment(it, FileTypes.VIDEO, setSnackbar)
            }
        }
    )
    val audioLauncher = rememberAudioLauncher(
        setIntentTimestamp,
        setAttachmentMenuSnackbarState,
        {
            fabState = false
            // Audio follows the video path: it is added in the callback, typed FileTypes.AUDIO,
            // with no loading dialog.
            it?.let { threadViewModel.addCapturedAttachment(it, FileTypes.AUDIO, setSnackbar) }
        }
    )


    // Now define the ExpandableMenuButton
    ExpandableMenuButton(
        enabled = threadViewModel.canReplyMessage,
        fabIcon = Icons.Default.Add,
        fabState = fabState,
        stateChanged = { fabState = it },
        color = if (highPriority) Color.Red else MaterialTheme.colors.primary,
        snackbarVisibleState = attachmentMenuSnackbarState,
        setSnackBarState = setAttachmentMenuSnackbarState,
        menuButtonList = listOf(
            // Quick phrases
            expandableMenuItemDefault(
                icon = Icons.Default.Message,
                label = "Quick phrases",
                enabled = true,
                clickAction = {
                    setQuickPhrasesVisible(true)
                    fabState = false
                }
            ),
            // Attach file
            expandableMenuItemDefault(
                icon = Icons.Default.UploadFile,
                label = "Attach file",
                enabled = threadViewModel.attachmentsEnabled,
                clickAction = {
                    if (threadViewModel.attachmentsEnabled) {
                        // attachmentsEnabled is checked again inside the action, so any invocation
                        // while attachments are off shows the disabled snackbar instead of opening
                        // the picker.
                        fileLauncher.launchFileGrabber()
                    } else {
                        setSnackbarAttachmentsDisabled()
                    }
                },
            ),
            // Camera
            expandableMenuItemDefault(
                icon = Icons.Default.PhotoCamera,
                label = "Take picture",
                enabled = threadViewModel.attachmentsEnabled,
                clickAction = {
                    if (threadViewModel.attachmentsEnabled) {
                        // The camera and both recorders receive the context captured from
                        // LocalContext at composition.
                        cameraLauncher.launchCamera(context)
                    } else {
                        setSnackbarAttachmentsDisabled()
                    }
                },
            ),
            // Record video
            expandableMenuItemDefault(
                icon = Icons.Default.Videocam,
                label = "Take video",
                enabled = threadViewModel.attachmentsEnabled,
                clickAction = {
                    if (threadViewModel.attachmentsEnabled) {
                        videoLauncher.launchRecordVideo(context)
                    } else {
                        setSnackbarAttachmentsDisabled()
                    }
                }
            ),
            // Record audio
            expandableMenuItemDefault(
                icon = Icons.Default.Mic,
                label = "Record audio",
                enabled = threadViewModel.attachmentsEnabled,
                clickAction = {
                    if (threadViewModel.attachmentsEnabled) {
                        audioLauncher.launchAudioRecorder(context)
                    } else {
                        setSnackbarAttachmentsDisabled()
                    }
                }
            )
        )
    )
}


/**
 * Right-hand button of the input row. With no text and no attachments it toggles the quick-phrase
 * panel; otherwise it sends. Both variants are enabled only through canReplyMessage.
 */
@Composable
fun SendMessageArrow(
    sendMessage: () -> Unit,
    message: String,
    viewModel: SendMessageViewModelParent,
    toggleQuickPhrasesVisible: () -> Unit,
    exceededMaxContacts: Boolean = false
) {
    val highPriority = viewModel.isHighPriority()
    // Only an exactly empty string counts as no text, so a single space shows the send button. Any
    // attachment also shows send, even with no text.
    if (message.isEmpty() && viewModel.attachmentsList.isEmpty()) {
        // Uses the same red-or-primary circle as the send variant, so high priority is visible in
        // both states.
        IconButton(
            onClick = toggleQuickPhrasesVisible,
            modifier = Modifier.background(
                color = if (highPriority) Color.Red else MaterialTheme.colors.primary,
                shape = CircleShape
            ),
            enabled = viewModel.canReplyMessage,
        ) {
            Icon(
                Icons.Default.Message,
                contentDescription = "Quick phrases",
                tint = Color.White
            )
        }
    } else {
        // exceededMaxContacts only dims the button to 30% opacity, and enabled still depends on
        // canReplyMessage alone, so a tap still calls sendMessage. The alpha comes before the
        // background, so the circle fades too.
        IconButton(
            onClick = { sendMessage() },
            modifier = Modifier
                .then(
                    if (exceededMaxContacts)
                        Modifier.alpha(0.3f)
                    else
                        Modifier
                )
                .background(
                    color = if (highPriority) Color.Red else MaterialTheme.colors.primary,
                    shape = CircleShape
                ),
            enabled = viewModel.canReplyMessage,
        ) {
            Icon(
                Icons.Default.Send,
                contentDescription = "Send message",
                tint = Color.White
            )
        }
    }
}
