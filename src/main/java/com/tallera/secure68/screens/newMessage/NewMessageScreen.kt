/*
 * Builds the screen for starting a new message thread: a content area plus a bottom sheet,
 * collapsed at start, in which contacts are searched and selected. NewMessageScreen collects
 * contact, login and loading state from NewThreadViewModel. On first composition it hands a shared
 * device attachment and any forwarded attachments to that view model. One BottomSheetScaffoldState
 * is shared by three parts: the sheet content collapses it, the screen content expands it through
 * onShowBottomSheet, and NewMessageScrim reads it to dim the content and collapse the sheet on
 * tap. ContactsBottomSheet filters contacts by its own search text and passes both the full and
 * filtered lists to ContactsColumn.
 */
package com.tallera.secure68.screens.newMessage

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.BottomSheetState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.HorizontalRule
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.common.composables.SnackbarState
import com.tallera.common.composables.lightGraySurface
import com.tallera.secure68.models.Circle
import com.tallera.secure68.networking.responseClasses.Attachment
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.responseClasses.MsmContact
import com.tallera.secure68.screens.contacts.ContactsColumn
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Wires NewThreadViewModel state into the scaffold. While contacts are loading, only a loading
 * dialog is shown in place of the scaffold.
 */
@Composable
fun NewMessageScreen(
    setIntentTimestamp: () -> Unit,
    newThreadViewModel: NewThreadViewModel,
    sortedCircles: List<Circle>,
    forwardMessage: String?,
    forwardAttachments: List<Attachment>?,
    sharedAttachmentUri: Uri?,
    setSharedAttachmentUri: (Uri?) -> Unit,
    showContactDetails: (contactId: Int) -> Unit
) {
    val contactsList by newThreadViewModel.contactsList.collectAsState()
    val contactsRefreshing = newThreadViewModel.isRefreshing
    val scope = rememberCoroutineScope()
    val snackbarState = remember { SnackbarState(scope) }
    val keyboardController = LocalFocusManager.current
    val loginResult by newThreadViewModel.loginResult.collectAsState()
    var showForwardAttachmentsDialog by remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once each time the screen enters composition and does not rerun
    // when the parameters change.
    LaunchedEffect(Unit) {
        if (sharedAttachmentUri != null) {
            // Add attachment to ViewModel
            newThreadViewModel.addAttachmentFromDevice(
                sharedAttachmentUri,
                snackbarState::setDismissibleSnackbar
            )
            // Resets the caller's URI after passing it to the view model. A later composition of
            // this screen then reads null and does not add the same attachment again.
            setSharedAttachmentUri(null)
        }

        if (!forwardAttachments.isNullOrEmpty()) {
            // Add forward MSM attachment to ViewModel
            var totalFileSize = 0
            // Sums the forwarded files' sizes into an Int, which is then compared against a limit
            // in bytes.
            for (i in forwardAttachments) totalFileSize += i.fileSize
            // The configured attachmentSize is multiplied by 1024 * 1024, so fileSize is compared
            // as bytes. For example, a limit of 10 gives 10,485,760. A single 5,000,000-byte
            // attachment is added directly. Two attachments, or one that is over the limit, open
            // the selection dialog instead. The loginResult value read here is the one current
            // when the effect runs.
            if ((totalFileSize.toLong() < loginResult.data.configuration.attachmentSize.toLong() * 1024 * 1024)
                && forwardAttachments.size == 1
            )
                newThreadViewModel.addForwardAttachments(
                    forwardAttachments,
                    snackbarState::setDismissibleSnackbar
                )
            else showForwardAttachmentsDialog = true
        }
    }

    // Needs both the flag set by the effect and a non-null list. closeDialog clears the flag,
    // which removes the dialog on the next recomposition.
    if (showForwardAttachmentsDialog && forwardAttachments != null) {
        SelectForwardAttachmentsDialog(
            forwardAttachments = forwardAttachments,
            setThumbnailImage = newThreadViewModel::setThumbnailImage,
            setFile = newThreadViewModel::setFile,
            dialogState = newThreadViewModel.dialogState,
            closeDialog = { showForwardAttachmentsDialog = false },
            maxAttachmentMb = loginResult.data.configuration.attachmentSize,
            setIntentTimestamp = setIntentTimestamp,
            addForwardAttachments = {
                newThreadViewModel.addForwardAttachments(
                    it,
                    snackbarState::setDismissibleSnackbar
                )
            }
        )
    }

    val snackbarHostState = snackbarState.snackbarHostState

    // The sheet starts collapsed. SnackbarState's host state is passed in, so its dismissible
    // snackbars are shown by this scaffold.
    val sheetState = rememberBottomSheetScaffoldState(
        bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed),
        snackbarHostState = snackbarHostState
    )

    val bottomSheetScaffoldState = sheetState

    // Draws whatever the view model's dialogState holds on every recomposition, whether or not
    // contacts are still loading.
    newThreadViewModel.dialogState.DialogDisplay()

    val contactsLoading by newThreadViewModel.contactsLoading.collectAsState()
    // While this is true, the scaffold is not composed at all, so there is no sheet or content to
    // interact with.
    if (contactsLoading) {
        LoadingMsmDialog()
    } else
        BottomSheetScaffold(
            sheetContent = {
                ContactsBottomSheet(
                    contactsList = contactsList,
                    isRefreshing = contactsRefreshing.value,
                    refreshContacts = newThreadViewModel::refreshContacts,
                    circles = sortedCircles,
                    selectedContactIds = newThreadViewModel.selectedContactIds,
                    setImage = newThreadViewModel.setImage,
                    loginResult = newThreadViewModel.loginResult,
                    toggleContactSelected = newThreadViewModel::toggleContactIdSelected,
                    userContactId = newThreadViewModel.userContactId,
                    collapseBottomSheet = {
                        scope.launch { bottomSheetScaffoldState.bottomSheetState.collapse() }
                    },
                    focusManager = keyboardController,
                    bottomSheetExpanded = bottomSheetScaffoldState.bottomSheetState.isExpanded,
                    showContactDetails = showContactDetails
                )
            },
            scaffoldState = bottomSheetScaffoldState,
            sheetShape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp),
            sheetPeekHeight = 0.dp
        ) {
            // The Box stacks its children, so the scrim added after the content is drawn over it.
            Box(modifier = Modifier) {
                NewMessageScreenContent(
                    onShowBottomSheet = {
                        scope.launch { bottomSheetScaffoldState.bottomSheetState.expand() }
                    },
                    focusManager = keyboardController,
                    newThreadViewModel = newThreadViewModel,
                    forwardMessage = forwardMessage,
                    snackbarState = snackbarState,
                    showContactDetails = showContactDetails,
                    setIntentTimestamp = setIntentTimestamp,
                )
                // Receives the same scaffold state as the sheet, so the dimming and tap-to-close
                // follow the sheet's actual position.
                NewMessageScrim(bottomSheetScaffoldState, keyboardController)
            }
        }
}

/**
 * Draws a full-size black overlay whose alpha follows the sheet. While the sheet is expanded, a
 * tap on the overlay collapses it. The overlay also clears focus once the sheet heads toward
 * collapsed.
 */
@Composable
fun NewMessageScrim(
    bottomSheetState: BottomSheetScaffoldState,
    focusManager: FocusManager
) {
    val scope = rememberCoroutineScope()

    // Uses targetValue rather than currentValue, so dimming toward 0.7 starts as soon as an expand
    // begins. Fading back to 0 starts as soon as a collapse begins.
    val scrimAlpha by animateFloatAsState(
        targetValue =
        if (bottomSheetState.bottomSheetState.targetValue == BottomSheetValue.Expanded) 0.7f
        else 0f,
        animationSpec = TweenSpec()
    )
    // Tap handling is attached only while the sheet is expanded. When collapsed, the overlay is a
    // plain transparent Box with no pointer input of its own.
    val dismissOnClickModifier = if (bottomSheetState.bottomSheetState.isExpanded) {
        val closeBottomSheetCallback = {
            scope.launch { bottomSheetState.bottomSheetState.collapse() }
        }
        Modifier
            .pointerInput(closeBottomSheetCallback) {
                detectTapGestures(
                    onTap = { closeBottomSheetCallback() }
                )
            }
            .semantics(mergeDescendants = true) {
                // Gives accessibility services the same collapse action as a tap. Returning true
                // reports the action as handled.
                onClick { closeBottomSheetCallback(); true }
            }
    } else {
        Modifier
    }

    Box(
        modifier = Modifier
            .then(dismissOnClickModifier)
            .fillMaxSize()
            .background(color = Color.Black.copy(alpha = scrimAlpha))
    )

    // The key is the Boolean itself, so the effect reruns only when "heading to collapsed" flips.
    // It also runs on first composition, when the sheet starts collapsed.
    LaunchedEffect(key1 = bottomSheetState.bottomSheetState.targetValue == BottomSheetValue.Collapsed) {
        if (bottomSheetState.bottomSheetState.targetValue == BottomSheetValue.Collapsed)
            // Clearing focus removes focus from the sheet's search field whenever the sheet
            // collapses, including by drag or tap on the scrim.
            focusManager.clearFocus()
    }
}

/**
 * Renders the sheet's title bar, search field and contact list. It owns the search text and
 * search-focus flags, which are kept in remember.
 */
@Composable
fun ContactsBottomSheet(
    contactsList: ArrayList<MsmContact>,
    isRefreshing: Boolean,
    refreshContacts: () -> Unit,
    circles: List<Circle>,
    selectedContactIds: SnapshotStateList<Int>,
    setImage: (
        contactProfilePic: Boolean,
        contactId: Int,
        size: Int,
        update: (Bitmap?) -> Unit
    ) -> Job,
    loginResult: MutableStateFlow<LoginResult>,
    toggleContactSelected: (Int) -> Unit,
    userContactId: Int,
    collapseBottomSheet: () -> Unit,
    focusManager: FocusManager,
    bottomSheetExpanded: Boolean,
    showContactDetails: (contactId: Int) -> Unit
) {
    var searchFocused by remember { mutableStateOf(false) }

    // The back handler is registered only while the sheet is expanded. With the search field
    // focused, the first back press only clears focus; the next one collapses the sheet.
    if (bottomSheetExpanded)
        BackHandler {
            if (searchFocused) {
                searchFocused = false
                focusManager.clearFocus()
            } else collapseBottomSheet()
        }

    // Caps the sheet at 90% of the available height.
    Column(
        Modifier
            .fillMaxHeight(0.9f)
            .background(MaterialTheme.colors.lightGraySurface)
    ) {
        //Title bar
        Row(
            Modifier
                .background(MaterialTheme.colors.secondary)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // A horizontal-rule icon drawn as the sheet's drag handle.
                Icon(
                    imageVector = Icons.Rounded.HorizontalRule,
                    tint = MaterialTheme.colors.onSecondary,
                    contentDescription = "Close",
                    modifier = Modifier.size(36.dp)
                )
                Row(horizontalArrangement = Arrangement.Start) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "Contacts",
                        Modifier.weight(1f),
                        color = MaterialTheme.colors.onSecondary,
                        style = MaterialTheme.typography.h5
                    )
                    Icon(
                        imageVector = Icons.Rounded.Close,
                        tint = MaterialTheme.colors.onSecondary,
                        contentDescription = "Close",
                        modifier = Modifier
                            .clickable(onClick = collapseBottomSheet)
                            .size(36.dp)
                    )

                    Spacer(Modifier.width(4.dp))
                }
            }
        }

        //Search box
        var sheetSearchText by remember { mutableStateOf("") }
        // The search text lives in this composable, so it is not passed back to the view model.
        Column {
            SearchContactTextField(
                modifier = Modifier.padding(horizontal = 4.dp),
                text = sheetSearchText,
                onValueChange = { sheetSearchText = it },
                setSearchFocused = { searchFocused = it },
                searchFocused = searchFocused,
                onDismissFocus = { focusManager.clearFocus() },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
            )
            Spacer(modifier = Modifier.height(4.dp))

            // Case-insensitive substring match on name. Empty search text matches every contact,
            // so the filtered list then equals contactsList.
            val filteredContacts = contactsList.filter {
                it.name.contains(
                    other = sheetSearchText,
                    ignoreCase = true
                )
            }
            // True only when some search text has been typed. It is passed to ContactsColumn as
            // searchActive, alongside both the full and the filtered list.
            val showCircles = sheetSearchText.isNotEmpty()
            ContactsColumn(
                contactsList = contactsList,
                isRefreshing = isRefreshing,
                refreshContacts = refreshContacts,
                circles = circles,
                selectedContactIds = selectedContactIds,
                searchedContacts = filteredContacts,
                setImage = setImage,
                loginResult = loginResult,
                toggleContactSelected = toggleContactSelected,
                userContactId = userContactId,
                searchActive = showCircles,
                showContactDetails = showContactDetails
            )
        }
        // Bottom padding below the contact list inside the sheet.
        Spacer(Modifier.height(8.dp))
    }
}
