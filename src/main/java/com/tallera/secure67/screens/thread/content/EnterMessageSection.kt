/*
 * Builds the message-entry bar at the bottom of a thread screen: a menu for adding attachments and
 * quick phrases, a priority toggle, the text field, and a send button. EnterMessageRow owns the
 * quick-phrase panel's visibility flag and passes its setter to AddStuffButton, QuickPhrasesColumn
 * and SendMessageArrow, so any of the three can open or close the panel. The text itself is
 * hoisted to the caller through messageTextFieldValue and its setter. Attachments, priority, reply
 * permission and quick phrases are read from the SendMessageViewModelParent, and changes to them
 * go back through it. Pending attachments are drawn above the input row with AttachmentBox.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.ExpandableMenuButton
import com.tallera.common.composables.expandableMenuItemDefault
import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.enums.FileTypes
import com.tallera.secure67.composables.MsmAttachmentThumbnail
import com.tallera.secure67.composables.ATTACHMENT_BOX_SIZE
import com.tallera.secure67.models.MsmAttachment
import com.tallera.secure67.networking.responseClasses.QuickPhrase
import com.tallera.secure67.screens.newMessage.AttachmentCapacityText
import com.tallera.secure67.utils.launchers.rememberAudioLauncher
import com.tallera.secure67.utils.launchers.rememberCameraLauncher
import com.tallera.secure67.utils.launchers.rememberFileLauncher
import com.tallera.secure67.utils.launchers.rememberRecordVideoLauncher
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

//** Main row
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
    // Remembered, so the panel's open or closed state survives recomposition; it starts closed
    // each time this row enters the composition.
    val (quickPhrasesVisible, setQuickPhrasesVisible) = remember { mutableStateOf(false) }
    // A null list from the view model is treated as empty, so the panel then shows its "No quick
    // phrases" placeholder instead of failing.
    val quickPhrases = viewModel.quickPhrases ?: listOf()
    Surface(
        color = MaterialTheme.colors.lightGraySurface,
        elevation = 4.dp,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The panel sits above the input row and animates in and out as the flag changes,
            // rather than appearing abruptly.
            AnimatedVisibility(quickPhrasesVisible) {
                QuickPhrasesColumn(
                    setQuickPhrasesVisible = setQuickPhrasesVisible,
                    quickPhrases = quickPhrases,
                    messageTextFieldValue = messageTextFieldValue,
                    setMessageTextFieldValue = setMessageTextFieldValue,
                )
            }

            // The whole attachment area, including the spacer and the capacity text, is composed
            // only when at least one attachment is pending.
            if(viewModel.attachmentsList.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                // Thumbnails wrap onto new lines, but the height is capped at one box plus 24dp
                // and made scrollable, so many attachments scroll inside this strip instead of
                // pushing the text field off screen.
                FlowRow(
                    mainAxisAlignment = MainAxisAlignment.Center,
                    modifier = Modifier
                        .heightIn(min = 0.dp, max = ATTACHMENT_BOX_SIZE + 24.dp)
                        .verticalScroll(state = rememberScrollState())
                        .background(
                            color = MaterialTheme.colors.surface.copy(alpha = 0.4f),
                            shape = RoundedCornerShape(8.dp),
                        )
                ) {
                    // Each remove lambda captures its own attachment, so tapping a thumbnail's
                    // cancel icon removes exactly that entry from the view model.
                    viewModel.attachmentsList.forEach { attachment ->
                        AttachmentBox(
                            attachment, { viewModel.removeAttachment(attachment) }
                        )
                    }
                }
                // Total size is the sum of every attachment's fileSize converted to Int, e.g.
                // sizes 1200 and 800 give 2000, shown against attachmentMaxMb.
                AttachmentCapacityText(
                    modifier = Modifier.padding(end = 8.dp),
                    attachmentSum = (viewModel.attachmentsList.sumOf { it.fileSize }).toInt(),
                    maxAttachmentMb = viewModel.attachmentMaxMb
                ) { }
            }

            Row(
                Modifier
                    .background(Color.Transparent)
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // Receives the panel setter so the menu's "Quick phrases" entry can open the panel
                // directly.
                AddStuffButton(
                    setIntentTimestamp,
                    viewModel,
                    setQuickPhrasesVisible,
                    setSnackbar
                )
                // Sits between the add menu and the text field; high-priority state set here is
                // read back below through isHighPriority().
                HighPriorityToggleButton(viewModel)
                Spacer(Modifier.width(8.dp))
                // The caller's modifier is applied here, not to the Surface, and combined with
                // weight(1f) the field takes all width left over by the buttons. High priority
                // turns on the error styling so the outline turns red, matching the red icon.
                OutlinedTextField(
                    value = messageTextFieldValue,
                    onValueChange = setMessageTextFieldValue,
                    modifier = modifier.weight(1f),
                    enabled = viewModel.canReplyMessage,
                    placeholder = { Text("Message") },
                    trailingIcon = {
                        if (viewModel.isHighPriority())
                            Icon(Icons.Default.PriorityHigh, "High priority", tint = Color.Red)
                    },
                    isError = viewModel.isHighPriority(),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                    maxLines = 5,
                    colors = TextFieldDefaults.outlinedTextFieldColors(backgroundColor = MaterialTheme.colors.surface)
                )
                // Spacer of the same 8dp width as the one before the field, so the field has equal
                // gaps on both sides.
                Spacer(Modifier.width(8.dp))
                val text = messageTextFieldValue.text
                // The outer sendMessage is handed a callback that clears the field; whether and
                // when it runs is decided by that function. The toggle flips the flag value read
                // during this composition.
                SendMessageArrow(
                    sendMessage = { sendMessage { setMessageTextFieldValue(TextFieldValue("")) } },
                    message = text,
                    viewModel = viewModel,
                    toggleQuickPhrasesVisible = { setQuickPhrasesVisible(!quickPhrasesVisible) },
                    exceededMaxContacts
                )
            }
        }
    }
}

/**
 * Draws one pending attachment as a 90dp thumbnail with a red cancel icon in its top-right corner
 * that calls removeAttachment when tapped.
 */
@Composable
fun AttachmentBox(attachment: MsmAttachment, removeAttachment: () -> Unit) {
    // Composition identity is keyed on the attachment name, so removing one entry does not shift
    // remembered thumbnail state onto its neighbours.
    key(attachment.name) {
        Box(
            modifier = Modifier
        ) {
            // Top and end padding of 12dp leave room for the cancel icon, which is aligned to the
            // box's top end and overlaps the thumbnail's corner.
            MsmAttachmentThumbnail(
                modifier = Modifier.padding(start = 0.dp, top = 12.dp, end = 12.dp, bottom = 0.dp),
                size = 90.dp,
                fileType = attachment.fileType,
                name = attachment.name,
                thumbnail = attachment.thumbnail,
                setThumbnail = AttachmentBoxNoOp
            )
            Image(
                Icons.Default.Cancel,
                "Attachment thumbnail",
                Modifier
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
 * Shows a collapse bar and then either a placeholder or a scrollable list of quick phrases;
 * tapping a phrase appends it to the message and closes the panel.
 */
@Composable
fun QuickPhrasesColumn(
    setQuickPhrasesVisible: (Boolean) -> Unit,
    quickPhrases: List<QuickPhrase>,
    messageTextFieldValue: TextFieldValue,
    setMessageTextFieldValue: (TextFieldValue) -> Unit
) {
    Column {
        // The full-width dark bar works as a close handle: a tap anywhere on it hides the panel.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.DarkGray)
                .clickable { setQuickPhrasesVisible(false) },
            horizontalArrangement = Arrangement.Center
        ) {
            Icon(
                imageVector = Icons.Default.ExpandMore,
                contentDescription = "Clear quick phrases",
                modifier = Modifier.size(48.dp),
                tint = Color.White
            )
        }
        // With no phrases a single centred, slightly faded line is shown instead of an empty list.
        if (quickPhrases.isEmpty()) {
            Box(
                modifier = Modifier
                    .background(MaterialTheme.colors.surface)
                    .fillMaxWidth()
            ) {
                Text("No quick phrases", Modifier
                    .alpha(0.8f)
                    .padding(8.dp)
                    .align(Alignment.Center))
            }
        } else {
            // The list is capped at 200dp high so a long set of phrases scrolls rather than
            // covering the thread.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colors.surface)
                    .heightIn(max = 200.dp),
                contentPadding = PaddingValues(vertical = 4.dp)
            ) {
                // Inside apply, this is the QuickPhrase, and both the label and the appended text
                // come from its toString().
                items(quickPhrases) {
                    it.apply {
                        Text(this.toString(), modifier = Modifier.clickable {
                            // Appends to the current text, e.g. "Hi " plus a phrase "see you soon"
                            // gives "Hi see you soon". A new TextFieldValue built from text alone
                            // gets the default selection at index 0, so the cursor moves to the
                            // start.
                            setMessageTextFieldValue(
                                TextFieldValue(messageTextFieldValue.text + this)
                            )
                            // Picking a phrase also closes the panel, so one tap inserts the
                            // phrase and returns to typing.
                            setQuickPhrasesVisible(false)
                        })
                    }
                }
            }
        }
    }
}

/**
 * Expandable menu offering quick phrases and four ways to add an attachment: pick a file, take a
 * photo, record video or record audio. Each capture launcher reports back through onComplete,
 * which collapses the menu and hands the result to the view model.
 */
@Composable
fun AddStuffButton(
    setIntentTimestamp: () -> Unit,
    threadViewModel: SendMessageViewModelParent,
    setQuickPhrasesVisible: (Boolean) -> Unit,
    setSnackbar: (String) -> Unit
) {
    // Expanded state of the menu; every launcher's completion resets it to false so the menu is
    // closed when the user comes back.
    var fabState by remember { mutableStateOf(false) }
    val highPriority = threadViewModel.isHighPriority()
    val context = LocalContext.current
    // While true a loading dialog covers the screen; setLoading is passed to the file and photo
    // helpers so they can show it during their background work.
    val (loading, setLoading) = remember { mutableStateOf(false) }
    if (loading) LoadingMsmDialog()

    // Snackbar state kept for the menu itself, separate from the outer setSnackbar; launcher and
    // disabled-attachment messages go here, while attachment-add errors go to setSnackbar.
    val (snackbarValues, setAttachmentMenuSnackbarState) = remember { mutableStateOf<SnackbarValues?>(null) }
    val setSnackbarAttachmentsDisabled: () -> Unit = {
        setAttachmentMenuSnackbarState(
            SnackbarValues("Attachments disabled", "Dismiss") {
                // Dismissing clears the state back to null, which removes the snackbar.
                setAttachmentMenuSnackbarState(null)
            }
        )
    }

    // Remembered so the same array is passed to the file launcher on every recomposition.
    val mimeTypes = remember { arrayOf("image/*", "video/*", "application/pdf", "audio/*") }
    val coroutineScope = rememberCoroutineScope()

    val fileLauncher = rememberFileLauncher(
        setIntentTimestamp = setIntentTimestamp,
        fileTypes = mimeTypes,
        onComplete = { uri ->
            fabState = false
            if(uri != null) {
                // File attachments are added in a coroutine on the IO dispatcher, keeping reading
                // the picked file off the main thread; the scope is tied to this composable, so
                // the work is cancelled if it leaves the composition.
                coroutineScope.launch(Dispatchers.IO) {
                    addFileAttachment(setLoading, threadViewModel, uri, setSnackbar)
                }
            }
        }
    )

    val cameraLauncher = rememberCameraLauncher(
        setIntentTimestamp = setIntentTimestamp,
        setSnackbar = setAttachmentMenuSnackbarState,
        onComplete = { file ->
            fabState = false
            if(file != null) {
                // The captured photo follows the same IO coroutine path as picked files.
                coroutineScope.launch(Dispatchers.IO) {
                    addCameraPhotoAttachment(setLoading, threadViewModel, file, setSnackbar)
                }
            }
        }
    )

    val videoLauncher = rememberRecordVideoLauncher(
        setIntentTimestamp = setIntentTimestamp,
        setSnackbar = setAttachmentMenuSnackbarState,
        onComplete = { file ->
            fabState = false
            if(file != null) {
                // Video, unlike files and photos, is added directly inside the callback with no
                // coroutine and no loading flag.
                threadViewModel.addCapturedAttachment(file, FileTypes.VIDEO, setSnackbar)
            }
        }
    )

    val audioLauncher = rememberAudioLauncher(
        setIntentTimestamp = setIntentTimestamp,
        setSnackbar = setAttachmentMenuSnackbarState,
        onComplete = { file ->
            fabState = false
            threadViewModel.addCapturedAttachment(file, FileTypes.AUDIO, setSnackbar)
        }
    )

    // When replying is not allowed the whole menu is disabled, matching the disabled text field
    // and send button.
    val canReplyMessage = threadViewModel.canReplyMessage
    // The button turns red in high priority, like the send button. The four attachment entries are
    // enabled only when attachmentsEnabled is true, and their click actions check the flag again,
    // showing the "Attachments disabled" snackbar rather than launching when it is false.
    ExpandableMenuButton(
        enabled = canReplyMessage,
        fabIcon = Icons.Default.Add,
        fabState = fabState,
        stateChanged = { fabState = it },
        color = if (highPriority) Color.Red else MaterialTheme.colors.primary,
        snackbarVisibleState = snackbarValues,
        setSnackBarState = setAttachmentMenuSnackbarState,
        menuButtonList = listOf(
            //** Quick Phrases
            expandableMenuItemDefault(
                icon = Icons.Default.Message,
                label = "Quick phrases",
                enabled = true,
                clickAction = {
                    setQuickPhrasesVisible(true)
                    fabState = false
                }
            ),
            //** Attach file
            expandableMenuItemDefault(
                icon = Icons.Default.UploadFile,
                label = "Attach file",
                enabled = threadViewModel.attachmentsEnabled,
                clickAction = {
                    if (threadViewModel.attachmentsEnabled)
                        fileLauncher.launchFileGrabber()
                    else
                        setSnackbarAttachmentsDisabled()
                }
            ),
            //** Take picture
            expandableMenuItemDefault(
                icon = Icons.Default.PhotoCamera,
                label = "Take picture",
                enabled = threadViewModel.attachmentsEnabled,
                clickAction = {
                    if (threadViewModel.attachmentsEnabled)
                        cameraLauncher.launchCamera(context)
                    else
                        setSnackbarAttachmentsDisabled()
                }
            ),
            //** Take video
            expandableMenuItemDefault(
                icon = Icons.Default.Videocam,
                label = "Take video",
                enabled = threadViewModel.attachmentsEnabled,
                clickAction = {
                    if (threadViewModel.attachmentsEnabled)
                        videoLauncher.launchRecordVideo(context)
                    else
                        setSnackbarAttachmentsDisabled()
                }
            ),
            //** Record audio
            expandableMenuItemDefault(
                icon = Icons.Default.Mic,
                label = "Record audio",
                enabled = threadViewModel.attachmentsEnabled,
                clickAction = {
                    if (threadViewModel.attachmentsEnabled)
                        audioLauncher.launchAudioRecorder(context)
                    else
                        setSnackbarAttachmentsDisabled()
                }
            )
        )
    )
}

/**
 * One round button with two roles: with no text and no attachments it toggles the quick-phrase
 * panel, otherwise it sends.
 */
@Composable
fun SendMessageArrow(
    sendMessage: () -> Unit,
    message: String,
    viewModel: SendMessageViewModelParent,
    toggleQuickPhrasesVisible: () -> Unit,
    exceededMaxContacts: Boolean
) {
    val highPriority = viewModel.isHighPriority()

    // e.g. empty text with one attachment still gives the send button, because both must be empty
    // for the quick-phrase toggle to appear.
    if (message.isEmpty() && viewModel.attachmentsList.isEmpty()) {
        IconButton(
            onClick = toggleQuickPhrasesVisible,
            modifier = Modifier.background(
                if (highPriority) Color.Red else MaterialTheme.colors.primary,
                CircleShape
            ),
            enabled = viewModel.canReplyMessage
        ) {
            Icon(imageVector = Icons.Default.Message, contentDescription = null)
        }
    } else {
        // Exceeding the contact limit only fades the button to 30% opacity; whether it can be
        // pressed depends on canReplyMessage alone.
        IconButton(
            onClick = { sendMessage() },
            modifier = Modifier
                .then(if (exceededMaxContacts) Modifier.alpha(0.3f) else Modifier)
                .background(
                    if (highPriority) Color.Red else MaterialTheme.colors.primary,
                    CircleShape
                ),
            enabled = viewModel.canReplyMessage
        ) {
            Icon(imageVector = Icons.Default.Send, contentDescription = null)
        }
    }
}
