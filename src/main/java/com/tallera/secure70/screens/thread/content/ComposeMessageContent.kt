/*
 * Builds the message-composing bar for a thread screen: a quick-phrase drawer, a strip of pending
 * attachments with their total size, a "send as" picker shown only when roles are allowed and
 * senders exist, and a row with the attach menu, text field and send button. ComposeMessageContent
 * owns the quick-phrase visibility flag and hands setters for it to QuickPhrasesColumn,
 * AddStuffButton and SendMessageArrow. The message text is held by the caller and flows in through
 * messageTextFieldValue and back out through its setter. Attachments, priority, sender and
 * permission flags are read from ComposeMessageController, and the children change it by adding or
 * removing attachments and by sending.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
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
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.ExpandableMenuButton
import com.tallera.common.composables.expandableMenuItemDefault
import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.common.composables.SnackbarValues
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.enums.FileTypes
import com.tallera.secure70.composables.ATTACHMENT_BOX_SIZE
import com.tallera.secure70.composables.MsmAttachmentThumbnail
import com.tallera.secure70.controllers.ComposeMessageController
import com.tallera.secure70.models.SendMessageFrom
import com.tallera.secure70.models.MsmAttachment
import com.tallera.secure70.networking.resultClasses.QuickPhrase
import com.tallera.secure70.screens.newMessage.AttachmentCapacityText
import com.tallera.secure70.utils.launchers.rememberAudioLauncher
import com.tallera.secure70.utils.launchers.rememberCameraLauncher
import com.tallera.secure70.utils.launchers.rememberFileLauncher
import com.tallera.secure70.utils.launchers.rememberRecordVideoLauncher
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Lays out the composing bar inside an elevated light-gray Surface. The modifier parameter is
 * applied only to the text field, weighted so it fills the space between the menu button and the
 * send button; it is not applied to the Surface. setIntentTimestamp is passed through to every
 * capture launcher, and exceededMaxContacts only affects how the send button looks.
 */
@Composable
fun ComposeMessageContent(
    modifier: Modifier = Modifier,
    setIntentTimestamp: () -> Unit,
    controller: ComposeMessageController,
    setSnackbar: (String) -> Unit,
    onSendMessageComplete: () -> Unit,
    messageTextFieldValue: TextFieldValue,
    setMessageTextFieldValue: (TextFieldValue) -> Unit,
    exceededMaxContacts: Boolean,
) {
    // Local remembered state, so the drawer starts closed whenever this composable enters
    // composition. Three paths change it: the collapse bar in the drawer, the "Quick phrases" menu
    // item, and the message button shown when there is nothing to send.
    var quickPhrasesVisible by remember { mutableStateOf(false) }
    // A null list from the controller is treated as empty, which makes the drawer show its "No
    // quick phrases" placeholder rather than an empty list.
    val quickPhrases = controller.quickPhrases ?: emptyList()
    val sendMessageFromList = controller.sendMessageFromList
    // Read through the delegate, so the send lambda below reads the sender at the moment of the
    // tap. Only a SendMessageFrom.Role yields a role id; any other sender sends null.
    val currentSender by controller.currentSender

    val elevation: Dp = 4.dp

    Surface(
        color = MaterialTheme.colors.lightGraySurface,
        elevation = elevation
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AnimatedVisibility(visible = quickPhrasesVisible) {
                QuickPhrasesColumn(
                    setQuickPhrasesVisible = { quickPhrasesVisible = it },
                    quickPhrases = quickPhrases,
                    messageTextFieldValue = messageTextFieldValue,
                    setMessageTextFieldValue = setMessageTextFieldValue
                )
            }
            // The strip, spacer and size text appear only while at least one attachment is
            // pending.
            if (controller.attachmentsList.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))

                // The height is capped at one attachment box plus 24 dp, which is room for about
                // one row of thumbnails with their padding; further rows are reached by scrolling
                // inside the FlowRow.
                FlowRow(
                    modifier = Modifier
                        .heightIn(
                            min = 0.dp,
                            max = ATTACHMENT_BOX_SIZE + 24.dp
                        )
                        .verticalScroll(rememberScrollState())
                        .background(
                            MaterialTheme.colors.surface.copy(alpha = 0.4f),
                            shape = RoundedCornerShape(8.dp)
                        ),
                    mainAxisAlignment = MainAxisAlignment.Center,
                    content = {
                        controller.attachmentsList.forEach { attachment ->
                            AttachmentBox(
                                attachment = attachment,
                                removeAttachment = { controller.attachmentsList.remove(attachment) },
                            )
                        }
                    }
                )

                // Sums fileSizeKb into a Long starting at 0, so attachments of 300 KB and 1200 KB
                // give 1500.
                val totalKb = controller.attachmentsList.fold(0L) { acc, att ->
                    acc + att.fileSizeKb
                }

                // The Long total is narrowed to Int for the capacity text, which compares it with
                // controller.attachmentMaxMb; the trailing lambda is empty.
                AttachmentCapacityText(
                    Modifier.padding(end = 8.dp),
                    totalKb.toInt(),
                    controller.attachmentMaxMb
                ) {}
            }

            // Collected as state so that a change to the login configuration shows or hides the
            // sender picker on recomposition.
            val loginResult by controller.loginResult.collectAsState()
            if (loginResult.configuration.allowRoles && sendMessageFromList.isNotEmpty()) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Remembered inside this Column, so the dropdown reopens closed once the
                    // picker has left composition, for example after allowRoles turns false.
                    val sendAsDropdownExpanded = remember { mutableStateOf(false) }

                    Text("Send as:", modifier = Modifier.padding(8.dp))
                    // ToggleSendAsDropdownAction and SenderDropdownButton are called during
                    // composition, and their results are used as the click handler and the button
                    // content.
                    Button(onClick = ToggleSendAsDropdownAction(sendAsDropdownExpanded),
                        content = SenderDropdownButton(sendAsDropdownExpanded, controller.currentSender, sendMessageFromList, controller))
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AddStuffButton(
                    setIntentTimestamp = setIntentTimestamp,
                    controller = controller,
                    setQuickPhrasesVisible = { quickPhrasesVisible = it },
                    setSnackbar = setSnackbar
                )
                Spacer(Modifier.width(8.dp))

                // Disabled when the controller does not allow replies; the placeholder is then
                // empty too, so the field shows no hint.
                OutlinedTextField(
                    value = messageTextFieldValue,
                    onValueChange = setMessageTextFieldValue,
                    modifier = modifier.weight(1f),
                    enabled = controller.canReplyMessage,
                    readOnly = false,
                    placeholder = {
                        if (controller.canReplyMessage) Text("Type your message")
                    },
                    leadingIcon = PriorityToggleButton(controller),
                    trailingIcon = {
                        if (controller.isHighPriority) {
                            // The red icon and isError both follow isHighPriority, so a
                            // high-priority message gets both the icon and the error-colored
                            // outline. The leading priority toggle comes from
                            // PriorityToggleButton.
                            Icon(
                                Icons.Default.PriorityHigh,
                                contentDescription = "High priority",
                                tint = Color.Red
                            )
                        }
                    },
                    isError = controller.isHighPriority,
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                    maxLines = 5,
                    colors = TextFieldDefaults.outlinedTextFieldColors(
                        backgroundColor = MaterialTheme.colors.surface
                    )
                )
                Spacer(Modifier.width(8.dp))
                // The send lambda passes the current text and the optional role id to the
                // controller. The completion block runs only when the controller invokes it.
                SendMessageArrow(
                    sendMessage = {
                        controller.sendMessage(messageTextFieldValue.text, (currentSender as? SendMessageFrom.Role)?.roleId) {
                            // The field is cleared before the caller is notified, so
                            // onSendMessageComplete runs after the text has been reset.
                            setMessageTextFieldValue(TextFieldValue(""))
                            onSendMessageComplete()
                        }
                    },
                    message = messageTextFieldValue.text,
                    controller = controller,
                    toggleQuickPhrasesVisible = { quickPhrasesVisible = !quickPhrasesVisible },
                    exceededMaxContacts = exceededMaxContacts,
                )
            }
        }
    }
}

/**
 * Shows one pending attachment as a 90 dp thumbnail with a red cancel icon pinned to the top-end
 * corner. The 12 dp top and end padding on the thumbnail leaves room for the icon to overlap its
 * corner. Tapping the icon calls removeAttachment, which the caller wires to remove this
 * attachment from the controller's list.
 */
@Composable
fun AttachmentBox(attachment: MsmAttachment, removeAttachment: () -> Unit) {
    // Composition identity follows the attachment name rather than its position, so removing one
    // box does not move remembered state onto a neighbour.
    key(attachment.name) {
        Box {
            val fileType = attachment.fileType
            val name = attachment.name
            val thumbnail = attachment.thumbnail
            MsmAttachmentThumbnail(
                modifier = Modifier.padding(top = 12.dp, end = 12.dp),
                size = 90.dp,
                fileType = fileType,
                name = name,
                thumbnail = thumbnail,
                setThumbnail = {}
            )

            Image(
                imageVector = Icons.Default.Cancel,
                contentDescription = "Attachment thumbnail",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(32.dp)
                    .clickable {
                        // The whole 32 dp icon is the tap target.
                        removeAttachment()
                    },
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(Color.Red)
            )
        }
    }
}

/**
 * Shows the quick-phrase drawer: a dark collapse bar on top, then either a placeholder or a list
 * capped at 200 dp that scrolls when it is longer. Tapping a phrase writes new text through
 * setMessageTextFieldValue and closes the drawer, so the caller's field value is the only state it
 * changes.
 */
@Composable
fun QuickPhrasesColumn(
    setQuickPhrasesVisible: (Boolean) -> Unit,
    quickPhrases: List<QuickPhrase>,
    messageTextFieldValue: TextFieldValue,
    setMessageTextFieldValue: (TextFieldValue) -> Unit,
) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.DarkGray)
                .clickable {
                    // Hiding goes through the parent's flag, so the surrounding AnimatedVisibility
                    // animates the drawer out.
                    setQuickPhrasesVisible(false)
                },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                imageVector = Icons.Default.ExpandMore,
                contentDescription = "Clear quick phrases",
                modifier = Modifier.size(48.dp),
                tint = Color.White
            )
        }
        if (quickPhrases.isEmpty()) {
            Box(
                modifier = Modifier
                    .background(MaterialTheme.colors.surface)
                    .fillMaxWidth(), contentAlignment = Alignment.TopStart
            ) {
                Text(
                    "No quick phrases",
                    modifier = Modifier
                        .alpha(0.8f)
                        .padding(8.dp)
                        .align(Alignment.Center)
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colors.surface)
                    .heightIn(max = 200.dp),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 4.dp),
            ) {
                // Items are keyed by position, because no key is given.
                items(quickPhrases) { phrase ->
                    Text(phrase.text,
                        modifier = Modifier.clickable {
                            // Inserts the phrase at the selection end, keeping any selected text,
                            // and places the cursor right after the inserted phrase.
                            val end = messageTextFieldValue.selection.end
                            // Example: with text "Hello world", the cursor at 5 and the phrase "
                            // there", newText is "Hello there world".
                            val newText = StringBuilder(messageTextFieldValue.text).insert(end, phrase.text).toString()
                            // A single-offset TextRange is a collapsed cursor, so any selection is
                            // dropped. In the example the cursor lands at 5 + 6 = 11, right after
                            // " there".
                            setMessageTextFieldValue(TextFieldValue(newText, TextRange(end + phrase.text.length)))
                            setQuickPhrasesVisible(false)
                        })
                }
            }
        }
    }
}

/**
 * Drives the expandable "+" menu with five items: quick phrases, file picker, camera, video and
 * audio. fabState holds whether the menu is open. Every launcher completion closes the menu and
 * passes its result to the controller. Snackbar state is kept locally and shared by the menu
 * button and the capture launchers, and the separate setSnackbar parameter is forwarded to the
 * controller for messages about adding attachments.
 */
@Composable
fun AddStuffButton(
    setIntentTimestamp: () -> Unit,
    controller: ComposeMessageController,
    setQuickPhrasesVisible: (Boolean) -> Unit,
    setSnackbar: (String) -> Unit,
) {
    var fabState by remember { mutableStateOf(false) }
    val highPriority = controller.isHighPriority

    val context = LocalContext.current

    // While true, a LoadingMsmDialog is shown. Only the file and photo paths set it; the video and
    // audio paths do not.
    var loading by remember { mutableStateOf(false) }

    if (loading) {
        LoadingMsmDialog()
    }

    // Destructured into the current snackbar value and its setter; null means no snackbar is
    // shown.
    val (snackbarValues, setAttachmentMenuSnackbarState) =
        remember { mutableStateOf<SnackbarValues?>(null) }

    // Keyed on the setter, so the lambda is rebuilt only if the setter changes. Its "Dismiss"
    // action resets the state to null, which hides the snackbar.
    val setSnackbarAttachmentsDisabled = remember(setAttachmentMenuSnackbarState) {
        {
            setAttachmentMenuSnackbarState(
                SnackbarValues(
                    message = "Attachments disabled",
                    actionLabel = "Dismiss"
                ) {
                    setAttachmentMenuSnackbarState(null)
                }
            )
        }
    }

    // Without gallery access only PDF files can be picked
    val mimeTypes = remember {
        // remember has no keys, so galleryAccessEnabled is read only on the first composition; a
        // later change takes effect only after AddStuffButton re-enters composition.
        if (controller.galleryAccessEnabled) {
            arrayOf("image/*", "video/*", "application/pdf", "audio/*")
        } else {
            arrayOf("application/pdf")
        }
    }

    // The scope is tied to this composable, so pending attachment work is cancelled when it leaves
    // composition.
    val scope = rememberCoroutineScope()
    val fileLauncher =
        rememberFileLauncher(
            setIntentTimestamp,
            fileTypes = mimeTypes,
            onComplete = { uri ->
                fabState = false
                uri?.let {
                    // A null uri, such as a cancelled pick, only closes the menu. Otherwise the
                    // attachment is added on the IO dispatcher, with loading set around the call
                    // so the dialog covers it.
                    scope.launch(Dispatchers.IO) {
                        loading = true
                        controller.addAttachmentFromDevice(uri, setSnackbar)
                        loading = false
                    }
                }
            })

    val cameraLauncher = rememberCameraLauncher(
        setIntentTimestamp,
        setAttachmentMenuSnackbarState,
        onComplete = { file ->
            fabState = false
            file?.let {
                // Same pattern as the file picker: a null file only closes the menu, and the photo
                // is added on IO behind the loading dialog.
                scope.launch(Dispatchers.IO) {
                    loading = true
                    controller.addCapturedAttachment(file, FileTypes.PHOTO, setSnackbar)
                    loading = false
                }
            }
        },
    )

    // Unlike photos, a recorded video is added directly in the completion callback, with no
    // coroutine and no loading dialog.
    val videoLauncher =
        rememberRecordVideoLauncher(
            setIntentTimestamp,
            setAttachmentMenuSnackbarState,
            onComplete = { file ->
                fabState = false
                file?.let { controller.addCapturedAttachment(file, FileTypes.VIDEO, setSnackbar) }
            }
        )

    // The audio callback gets a non-null File, so there is no null check before the attachment is
    // added.
    val audioLauncher =
        rememberAudioLauncher(
            setIntentTimestamp,
            setAttachmentMenuSnackbarState,
            onComplete = { file: File ->
                fabState = false
                controller.addCapturedAttachment(file, FileTypes.AUDIO, setSnackbar)
            }
        )

    // The whole menu is disabled when replies are not allowed. It turns red for high priority,
    // matching the send button.
    ExpandableMenuButton(
        enabled = controller.canReplyMessage,
        fabIcon = Icons.Default.Add,
        fabState = fabState,
        stateChanged = { fabState = it },
        color = if (highPriority) Color.Red else MaterialTheme.colors.primary,

        snackbarVisibleState = snackbarValues,
        setSnackBarState = setAttachmentMenuSnackbarState,

        menuButtonList = listOf(
            expandableMenuItemDefault(
                icon = Icons.Default.Message,
                label = "Quick phrases",
                enabled = true,
                clickAction = {
                    setQuickPhrasesVisible(true)
                    fabState = false
                }
            ),
            expandableMenuItemDefault(
                icon = Icons.Default.UploadFile,
                label = "Attach file",
                enabled = controller.attachmentsEnabled,
                clickAction = {
                    if (controller.attachmentsEnabled) {
                        // The item is already shown as disabled when attachments are off, but the
                        // click action checks the flag again and shows the "Attachments disabled"
                        // snackbar instead of launching.
                        fileLauncher.launchFileGrabber()
                    } else {
                        // Shows the snackbar through the menu's own snackbar state, not through
                        // the screen-level setSnackbar.
                        setSnackbarAttachmentsDisabled()
                    }
                }
            ),
            expandableMenuItemDefault(
                icon = Icons.Default.PhotoCamera,
                label = "Take picture",
                enabled = controller.attachmentsEnabled,
                clickAction = {
                    if (controller.attachmentsEnabled) {
                        // The launcher needs the current Context to start the camera; the video
                        // and audio items below pass it the same way.
                        cameraLauncher.launchCamera(context)
                    } else {
                        setSnackbarAttachmentsDisabled()
                    }
                }
            ),
            expandableMenuItemDefault(
                icon = Icons.Default.Videocam,
                label = "Take video",
                enabled = controller.attachmentsEnabled,
                clickAction = {
                    if (controller.attachmentsEnabled) {
                        videoLauncher.launchRecordVideo(context)
                    } else {
                        setSnackbarAttachmentsDisabled()
                    }
                }
            ),
            expandableMenuItemDefault(
                icon = Icons.Default.Mic,
                label = "Record audio",
                enabled = controller.attachmentsEnabled,
                clickAction = {
                    if (controller.attachmentsEnabled) {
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
 * Shows the right-hand round button in one of two modes. With no text and no attachments it
 * toggles the quick-phrase drawer; otherwise it sends. Example: an empty field with one photo
 * attached shows the send icon, while an empty field with nothing attached shows the message icon.
 */
@Composable
fun SendMessageArrow(
    sendMessage: () -> Unit,
    message: String,
    controller: ComposeMessageController,
    toggleQuickPhrasesVisible: () -> Unit,
    exceededMaxContacts: Boolean,
) {
    val highPriority = controller.isHighPriority

    // isEmpty is not a blank check, so a field holding only spaces switches the button to send
    // mode.
    if (message.isEmpty() && controller.attachmentsList.isEmpty()) {
        IconButton(
            onClick = toggleQuickPhrasesVisible,
            modifier = Modifier.background(
                color = if (highPriority) Color.Red else MaterialTheme.colors.primary,
                shape = CircleShape
            ),
            enabled = controller.canReplyMessage,
            content = { Icon(Icons.Default.Message, contentDescription = null) }
        )
    } else {
        // exceededMaxContacts only lowers the alpha to 0.3; whether the button is enabled still
        // depends only on canReplyMessage, so a tap still calls sendMessage.
        IconButton(
            onClick = {
                sendMessage()
            },
            modifier = Modifier
                .then(if (exceededMaxContacts) Modifier.alpha(0.3f) else Modifier)
                .background(
                    color = if (highPriority) Color.Red else MaterialTheme.colors.primary,
                    shape = CircleShape
                ),
            enabled = controller.canReplyMessage,
            content = { Icon(Icons.Default.Send, contentDescription = null) }
        )
    }
}
