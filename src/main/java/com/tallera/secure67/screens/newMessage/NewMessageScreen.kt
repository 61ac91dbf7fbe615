/*
 * Builds the screen for starting a new message: the main content sits under a contacts picker held
 * in a bottom sheet. NewMessageScreen reads contacts, login configuration and loading flags from
 * NewThreadViewModel. On its first composition it hands any shared device file or forwarded
 * attachments to the view model, then shows either a loading dialog or a BottomSheetScaffold. The
 * content expands the sheet through a callback, NewMessageScrim dims the content and collapses the
 * sheet on tap, and ContactsBottomSheet filters contacts by search text and sends selection
 * toggles back to the view model. One FocusManager is shared by all three, so the keyboard can be
 * dismissed from the scrim, the back handler or the search field.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.material.rememberBottomSheetState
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import com.tallera.common.constants.ONE_MB
import com.tallera.common.models.MsmDialogState
import com.tallera.secure67.models.Circle
import com.tallera.secure67.networking.responseClasses.Attachment
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.networking.responseClasses.MsmContact
import com.tallera.secure67.screens.contacts.ContactsColumn
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Wires the view model's state into the sheet and content composables; forwardMessage,
 * forwardAttachments and sharedAttachmentUri are one-time inputs that the screen consumes when it
 * first appears.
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
    showContactDetails: (Int) -> Unit
) {
    // Each collectAsState subscription triggers recomposition when its flow emits, so the sheet
    // and the size limit below track the view model.
    val lst by newThreadViewModel.contactsList.collectAsState()
    val refreshing = newThreadViewModel.isRefreshing
    val coroutineScope = rememberCoroutineScope()
    val snackbarState = remember { SnackbarState(coroutineScope) }
    val manager = LocalFocusManager.current
    val loginResultState by newThreadViewModel.loginResult.collectAsState()

    // Remembered so the forward-selection dialog stays open across recompositions until its own
    // dismiss callback clears it.
    val showForwardAttachmentDialog = remember { mutableStateOf(false) }
    // Keyed on Unit, so this block runs once when the screen enters composition and does not rerun
    // when the parameters later change.
    LaunchedEffect(Unit) {
        if (sharedAttachmentUri != null) {
            newThreadViewModel.addAttachmentFromDevice(
                sharedAttachmentUri,
                { snackbarState.setDismissibleSnackbar(it) },
            )
            // Hands null back to the caller once the shared file has been passed to the view
            // model.
            setSharedAttachmentUri(null)
        }
        if (forwardAttachments != null && forwardAttachments.isNotEmpty()) {
            // Sum of the forwarded files' fileSize values, compared below against the limit in
            // bytes. The limit is a Long because of ONE_MB.
            var totalSize = 0
            // Each attachment's fileSize adds to the running total.
            for (attachment in forwardAttachments) {
                totalSize += attachment.fileSize
            }
            // attachmentSize is given in megabytes
            if (
                totalSize >= loginResultState.data.configuration.attachmentSize * ONE_MB ||
                forwardAttachments.size > 1
            ) {
                // Example: with attachmentSize 10, a single 3 MB file stays under 10 * ONE_MB and
                // goes straight to addForwardAttachments. Two files of any size, or one file of
                // exactly the limit (the check is >=), open the selection dialog instead.
                showForwardAttachmentDialog.value = true
            } else {
                // Reached only for exactly one attachment below the limit; failures are reported
                // through a dismissible snackbar.
                newThreadViewModel.addForwardAttachments(
                    forwardAttachments,
                    { snackbarState.setDismissibleSnackbar(it) },
                )
            }
        }
    }

    // The null check lets forwardAttachments be passed as a non-null list; the dialog disappears
    // as soon as the flag is cleared.
    if (showForwardAttachmentDialog.value && forwardAttachments != null) {
        val dialogState = newThreadViewModel.dialogState
        // Keyed on the MutableState object, so the same dismiss lambda is reused across
        // recompositions instead of a new one each time.
        val onDismiss = remember(showForwardAttachmentDialog) {
            { showForwardAttachmentDialog.value = false }
        }
        // The user's picks go through the same addForwardAttachments call as the automatic path,
        // with errors shown in the snackbar.
        SelectForwardAttachmentsDialog(
            forwardAttachments = forwardAttachments,
            setThumbnailImage = newThreadViewModel::setThumbnailImage,
            setFile = newThreadViewModel::setFile,
            dialogState = dialogState,
            closeDialog = onDismiss,
            maxAttachmentMb = loginResultState.data.configuration.attachmentSize,
            setIntentTimestamp = setIntentTimestamp,
            addForwardAttachments = { selectedForwardAttachments ->
                newThreadViewModel.addForwardAttachments(
                    selectedForwardAttachments,
                    { snackbarState.setDismissibleSnackbar(it) }
                )
            }
        )
    }

    // The sheet starts collapsed. Giving the scaffold the snackbarState's host makes the snackbars
    // from the attachment callbacks appear inside this scaffold.
    val modalSheetState =
        rememberBottomSheetScaffoldState(
            bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed),
            snackbarHostState = snackbarState.snackbarHostState,
        )
    // Composed before the loading check, so view-model dialogs can show even while contacts are
    // still loading.
    newThreadViewModel.dialogState.DialogDisplay()

    val contactsLoading by newThreadViewModel.contactsLoading.collectAsState()
    // While loading, the scaffold is not composed at all. The sheet state is remembered above it,
    // so its collapsed or expanded value survives the loading phase.
    if (contactsLoading) {
        LoadingMsmDialog()
    } else {
        // A zero peek height hides the collapsed sheet completely; it opens only through the
        // expand callback given to the content.
        val sheetPeekHeight = 0.dp
        val sheetShape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
        // Arguments to ContactsBottomSheet are positional and must follow its parameter order.
        // collapse() suspends, so it is launched in the screen's coroutine scope.
        BottomSheetScaffold(
            scaffoldState = modalSheetState,
            sheetContent = {
                ContactsBottomSheet(
                    lst,
                    refreshing.value,
                    { newThreadViewModel.refreshContacts() },
                    sortedCircles,
                    newThreadViewModel.selectedContactIds,
                    newThreadViewModel.setImage,
                    newThreadViewModel.loginResult,
                    { newThreadViewModel.toggleContactIdSelected(it) },
                    newThreadViewModel.userContactId,
                    { coroutineScope.launch { modalSheetState.bottomSheetState.collapse() } },
                    manager,
                    modalSheetState.bottomSheetState.isExpanded,
                    showContactDetails,
                )
            },
            sheetPeekHeight = sheetPeekHeight,
            sheetShape = sheetShape,
        ) {
            // Children of the Box are stacked in order, so the scrim drawn after the content
            // covers it.
            Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                NewMessageScreenContent(
                    { coroutineScope.launch { modalSheetState.bottomSheetState.expand() } },
                    manager,
                    newThreadViewModel,
                    forwardMessage,
                    snackbarState,
                    showContactDetails,
                    setIntentTimestamp,
                )
                NewMessageScrim(modalSheetState, manager)
            }
        }
    }
}

/**
 * Draws a full-size black overlay whose alpha animates from 0 to 0.7 while the sheet is heading to
 * expanded. Once the sheet is actually expanded, the overlay collapses it on tap or on an
 * accessibility click. It also clears focus whenever the sheet targets collapsed.
 */
@Composable
fun NewMessageScrim(bottomSheetState: BottomSheetScaffoldState, focusManager: FocusManager) {
    val coroutineScope = rememberCoroutineScope()

    // Uses targetValue rather than the settled state, so dimming starts as soon as the sheet
    // begins moving toward expanded.
    val scrimEnabled =
        bottomSheetState.bottomSheetState.targetValue == BottomSheetValue.Expanded

    val scrimColor by
        animateFloatAsState(
            targetValue = if (scrimEnabled) 0.7f else 0.0f,
            animationSpec = TweenSpec(),
        )

    // Not remembered, so it is a new lambda on every recomposition.
    val closeSheet = {
        coroutineScope.launch { bottomSheetState.bottomSheetState.collapse() }
    }
    // Tap handling is attached only when the sheet is settled open; otherwise the plain Modifier
    // adds no input handling over the content.
    val clickableModifier =
        if (bottomSheetState.bottomSheetState.isExpanded) {
            Modifier
                .pointerInput(closeSheet) {
                    detectTapGestures(onTap = { closeSheet() })
                }
                .semantics(mergeDescendants = true) {
                    // Exposes the same collapse action to accessibility services; returning true
                    // reports the click as handled.
                    onClick {
                        closeSheet()
                        true
                    }
                }
        } else {
            Modifier
        }

    Box(
        modifier = Modifier
            .then(clickableModifier)
            .fillMaxSize()
            .background(Color.Black.copy(alpha = scrimColor)),
    )
    // The key is a boolean, so the effect relaunches only when the sheet switches between
    // targeting collapsed and not.
    LaunchedEffect(
        bottomSheetState.bottomSheetState.targetValue == BottomSheetValue.Collapsed,
    ) {
        // Clearing focus on the way down dismisses the keyboard opened by the sheet's search
        // field.
        if (bottomSheetState.bottomSheetState.targetValue == BottomSheetValue.Collapsed) focusManager.clearFocus()
    }
}

/**
 * Renders the sheet body: a header with a drag-handle icon and a close icon, a search field, and
 * ContactsColumn. Typed text filters the contacts by name, and selection toggles are passed
 * straight to the caller's callback.
 */
@Composable
fun ContactsBottomSheet(
    contactsList: ArrayList<MsmContact>,
    isRefreshing: Boolean,
    refreshContacts: () -> Unit,
    circles: List<Circle>,
    selectedContactIds: SnapshotStateList<Int>,
    setImage: (Boolean, Int, Int, (Bitmap?) -> Unit) -> Job,
    loginResult: MutableStateFlow<LoginResult>,
    toggleContactSelected: (Int) -> Unit,
    userContactId: Int,
    collapseBottomSheet: () -> Unit,
    focusManager: FocusManager,
    bottomSheetExpanded: Boolean,
    showContactDetails: (Int) -> Unit
) {
    // Shared by the back handler and the search field, so back can first leave search before
    // closing the sheet.
    var searchFocused by remember { mutableStateOf(false) }

    // The back handler is registered only while the sheet is expanded, so back acts normally when
    // the sheet is hidden.
    if (bottomSheetExpanded) {
        BackHandler {
            // Handle the back button event
            if (searchFocused) {
                searchFocused = false
                focusManager.clearFocus()
            } else {
                collapseBottomSheet()
            }
        }
    }
    // Limits the sheet to 90% of the available height.
    Column(
        Modifier
            .fillMaxHeight(0.9f)
            .background(MaterialTheme.colors.lightGraySurface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier
                .background(MaterialTheme.colors.secondary)
                .fillMaxWidth(),
            Arrangement.Center,
            Alignment.Top,
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    imageVector = Icons.Rounded.HorizontalRule,
                    tint = MaterialTheme.colors.onSecondary,
                    contentDescription = "Close",
                    modifier = Modifier.size(36.dp),
                )
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "Contacts",
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colors.onSecondary,
                        style = MaterialTheme.typography.h5,
                    )
                    // The close icon runs the same collapse callback as the back handler.
                    Icon(
                        imageVector = Icons.Rounded.Close,
                        tint = MaterialTheme.colors.onSecondary,
                        contentDescription = "Close",
                        modifier = Modifier
                            .clickable { collapseBottomSheet() }
                            .size(36.dp),
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                }
            }
        }
        // Search text lives in this composable, not in the view model.
        var sheetSearchText by remember { mutableStateOf("") }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SearchContactTextField(
                modifier = Modifier.padding(horizontal = 4.dp),
                searchText = sheetSearchText,
                onSearchTextChange = { sheetSearchText = it },
                changeSearchFocus = { searchFocused = it },
                searchFocused = searchFocused,
                clearFocus = { focusManager.clearFocus() },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            )
            Spacer(modifier = Modifier.height(4.dp))
            // Case-insensitive substring match recomputed on every recomposition. For example,
            // "ann" matches "Joanne". Empty text matches every contact, because every string
            // contains the empty string.
            val filteredContacts = contactsList.filter {
                it.name.contains(sheetSearchText, ignoreCase = true)
            }
            // Both the full list and the filtered list are passed; searchActive is true only while
            // the search text is non-empty.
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
                searchActive = sheetSearchText.isNotEmpty(),
                showContactDetails = showContactDetails
            )
        }
        // Adds bottom padding below the list inside the 90% column.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
