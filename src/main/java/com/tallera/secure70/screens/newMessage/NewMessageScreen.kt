/*
 * Composes the new-message screen around a NewThreadViewModel. On first composition it imports a
 * shared device file and any forwarded attachments. If the forwarded files are over the configured
 * size limit, it opens a dialog so the user can choose which ones to keep. Contacts sit in a
 * bottom sheet that is fully hidden when collapsed. Over the message content lies a scrim that
 * fades in while the sheet opens, collapses the sheet when tapped, and clears focus when the sheet
 * collapses. While contacts are loading, a loading dialog replaces the scaffold, but the
 * role-details and view-model dialogs are still composed.
 */
package com.tallera.secure70.screens.newMessage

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
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.HorizontalRule
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import com.tallera.secure70.screens.roleDetails.RoleDetailsDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.LoadingMsmDialog
import com.tallera.common.composables.SnackbarState
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.constants.ONE_MB
import com.tallera.secure70.composables.ContactsColumn
import com.tallera.secure70.controllers.ContactsColumnController
import com.tallera.secure70.models.Circle
import com.tallera.secure70.models.ForwardMsmAttachmentData
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.launch

@ExperimentalMaterialApi
@InternalCoroutinesApi
@ExperimentalComposeUiApi
@Composable
fun NewMessageScreen(
    setIntentTimestamp: () -> Unit,
    newThreadViewModel: NewThreadViewModel,
    sortedCircles: List<Circle>,
    forwardMessage: String?,
    forwardAttachments: List<ForwardMsmAttachmentData>?,
    sharedAttachmentUri: Uri?,
    setSharedAttachmentUri: (Uri?) -> Unit,
    showContactDetails: (id: Int) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // Remembered with the screen's scope so every snackbar goes to one host, which is also handed
    // to the scaffold below.
    val snackbarState = remember { SnackbarState(coroutineScope) }
    val focusManager = LocalFocusManager.current
    // Collected as state so the attachment limit is read from the current login configuration.
    val loginResultState = newThreadViewModel.loginResult.collectAsState()
    // Set to true only by the launch effect when forwarded files are too large; the dialog's
    // closeDialog callback sets it back to false.
    val showForwardAttachmentDialog = remember { mutableStateOf(false) }
    // Keyed on Unit, so this runs once when the screen enters composition; later changes to the
    // parameters are not seen here.
    LaunchedEffect(Unit) {
        if (sharedAttachmentUri != null) {
            newThreadViewModel.addAttachmentFromDevice(sharedAttachmentUri) {
                snackbarState.setDismissibleSnackbar(it)
            }
            // Clears the URI through the caller so the same shared file is not handed in and added
            // again.
            setSharedAttachmentUri(null)
        }

        // A null or empty forwarded list skips the size check entirely.
        if (forwardAttachments != null && forwardAttachments.isNotEmpty()) {
            // The total is kept as a Long in bytes, the same unit as each fileSize.
            var size = 0L
            for (i in forwardAttachments) {
                size += i.fileSize
            }
            // attachment size limit is configured in megabytes
            val limitBytes = loginResultState.value.configuration.attachmentSize * ONE_MB
            // The check is a strict less-than, so a total exactly equal to attachmentSize * ONE_MB
            // goes to the selection dialog rather than being added.
            if (size < limitBytes) {
                newThreadViewModel.addForwardAttachments(forwardAttachments) {
                    snackbarState.setDismissibleSnackbar(it)
                }
            } else {
                showForwardAttachmentDialog.value = true
            }
        }
    }
    // The dialog takes the same megabyte limit and adds only the subset the user selects,
    // reporting errors through the shared snackbar.
    if (showForwardAttachmentDialog.value && forwardAttachments != null) {
        SelectForwardAttachmentsDialog(
            forwardAttachments = forwardAttachments,
            setThumbnailImage = newThreadViewModel::setThumbnailImage,
            setFile = newThreadViewModel::setFile,
            dialogState = newThreadViewModel.dialogState,
            closeDialog = { showForwardAttachmentDialog.value = false },
            maxAttachmentMb = loginResultState.value.configuration.attachmentSize,
            setIntentTimestamp = setIntentTimestamp
        ) { selectedForwardAttachments ->
            newThreadViewModel.addForwardAttachments(selectedForwardAttachments) {
                snackbarState.setDismissibleSnackbar(it)
            }
        }
    }
    // The sheet starts collapsed, and the scaffold shows snackbars from snackbarState's host.
    val bottomSheetState =
        rememberBottomSheetScaffoldState(
            bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed),
            snackbarHostState = snackbarState.snackbarHostState
        )
    // A null value hides the role dialog; any role id shows it. The content sets the id through
    // showRoleDetails, and hideRoleDetails resets it to null.
    val showRoleDetailsDialogState: MutableState<Int?> = remember { mutableStateOf(null) }
    RoleDetailsDialog(
        roleIdState = showRoleDetailsDialogState.value,
        hideRoleDetails = { showRoleDetailsDialogState.value = null },
        controller = newThreadViewModel,
        showContactDetails = showContactDetails
    )
    // Renders whatever dialog the view model's dialogState holds; the forward-attachment dialog is
    // given this same dialogState.
    newThreadViewModel.dialogState.DialogDisplay()
    if (newThreadViewModel.contactsLoading.collectAsState().value) {
        LoadingMsmDialog()
    } else {
        // sheetPeekHeight of zero hides the collapsed sheet completely, so it opens only through
        // NewMessageExpandAction.
        BottomSheetScaffold(
            sheetContent = {
                ContactsBottomSheet(
                    circles = sortedCircles,
                    collapseBottomSheet = {
                        coroutineScope.launch { bottomSheetState.bottomSheetState.collapse() }
                    },
                    focusManager = focusManager,
                    bottomSheetExpanded = bottomSheetState.bottomSheetState.isExpanded,
                    showContactDetails = showContactDetails,
                    contactsColumnController = newThreadViewModel
                )
            },
            scaffoldState = bottomSheetState,
            sheetShape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp),
            sheetPeekHeight = 0.dp
        ) {
            // The scrim is declared after the content, so it is drawn on top and can catch taps
            // while the sheet is open.
            Box {
                NewMessageScreenContent(
                    openBottomSheet = NewMessageExpandAction(coroutineScope, bottomSheetState),
                    focusManager = focusManager,
                    newThreadViewModel = newThreadViewModel,
                    forwardMessage = forwardMessage,
                    snackbarState = snackbarState,
                    showContactDetails = showContactDetails,
                    showRoleDetails = { showRoleDetailsDialogState.value = it },
                    setIntentTimestamp = setIntentTimestamp
                )
                NewMessageScrim(
                    bottomSheetState = bottomSheetState,
                    focusManager = focusManager
                )
            }
        }
    }
}

@ExperimentalMaterialApi
@InternalCoroutinesApi
@ExperimentalComposeUiApi
@Composable
fun NewMessageScrim(bottomSheetState: BottomSheetScaffoldState, focusManager: FocusManager) {
    val coroutineScope = rememberCoroutineScope()
    // Fade scrim in / out
    val fraction: Float by
        animateFloatAsState(
            targetValue =
                if (bottomSheetState.bottomSheetState.targetValue == BottomSheetValue.Expanded) {
                    0.7f
                } else {
                    0f
                },
            animationSpec = TweenSpec()
        )
    val onDismiss = {
        coroutineScope.launch { bottomSheetState.bottomSheetState.collapse() }
    }
    // Tap and accessibility-click handlers are attached only while the sheet is expanded. When it
    // is collapsed, the transparent box adds no input handling, so the content underneath stays
    // usable.
    val dismissModifier: Modifier =
        if (bottomSheetState.bottomSheetState.isExpanded) {
            Modifier
                .pointerInput(onDismiss) { detectTapGestures { onDismiss() } }
                .semantics(mergeDescendants = true) { onClick { onDismiss(); return@onClick true } }
        } else {
            Modifier
        }

    Box(
        Modifier.then(dismissModifier)
            .fillMaxSize()
            .background(Color.Black.copy(alpha = fraction))
    )
    // Keyed on the boolean, so it reruns each time the sheet switches between heading to Collapsed
    // and not. Because the sheet starts collapsed, it also clears focus once on entry.
    LaunchedEffect(bottomSheetState.bottomSheetState.targetValue == BottomSheetValue.Collapsed) {
        // close keyboard
        if (bottomSheetState.bottomSheetState.targetValue == BottomSheetValue.Collapsed) {
            focusManager.clearFocus()
        }
    }
}

/**
 * Builds the sheet body: a header with a handle and a close icon, then a search field whose text
 * is passed with the circles to ContactsColumn.
 */
@InternalCoroutinesApi
@ExperimentalComposeUiApi
@Composable
fun ContactsBottomSheet(
    circles: List<Circle>,
    collapseBottomSheet: () -> Unit,
    focusManager: FocusManager,
    bottomSheetExpanded: Boolean,
    showContactDetails: (Int) -> Unit,
    contactsColumnController: ContactsColumnController
) {
    // Mirrors the search field's focus as reported through changeSearchFocus, so back handling can
    // tell whether the keyboard is in use.
    val searchFocused = remember { mutableStateOf(false) }
    // Registered only while the sheet is expanded, so a back press with the sheet collapsed goes
    // to other handlers. With the search field focused, the first back press only drops focus and
    // a second one collapses the sheet.
    if (bottomSheetExpanded) {
        BackHandler {
            if (searchFocused.value) {
                searchFocused.value = false
                focusManager.clearFocus()
            } else {
                collapseBottomSheet()
            }
        }
    }
    // Limited to 90% of the height so part of the screen behind stays visible above the open
    // sheet.
    Column(
        Modifier.fillMaxHeight(0.9f).background(MaterialTheme.colors.lightGraySurface)
    ) {
        Row(
            Modifier.background(color = MaterialTheme.colors.secondary).fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    Icons.Rounded.HorizontalRule,
                    contentDescription = "Close",
                    modifier = Modifier.size(36.dp),
                    tint = MaterialTheme.colors.onSecondary
                )
                Row(horizontalArrangement = Arrangement.Start) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "Contacts",
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colors.onSecondary,
                        style = MaterialTheme.typography.h5
                    )
                    // Tapping the close icon collapses the sheet through the same coroutine path
                    // as the back press.
                    Icon(
                        Icons.Rounded.Close,
                        contentDescription = "Close",
                        modifier = Modifier.clickable { collapseBottomSheet() }.size(36.dp),
                        tint = MaterialTheme.colors.onSecondary
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                }
            }
        }
        // The search text lives inside the sheet, and every change recomposes ContactsColumn with
        // the new text.
        val sheetSearchText = remember { mutableStateOf("") }
        Column {
            SearchContactTextField(
                modifier = Modifier.padding(horizontal = 4.dp),
                searchText = sheetSearchText.value,
                onSearchTextChange = { sheetSearchText.value = it },
                changeSearchFocus = { searchFocused.value = it },
                searchFocused = searchFocused.value,
                clearFocus = { focusManager.clearFocus() },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
            )
            Spacer(modifier = Modifier.height(4.dp))
            ContactsColumn(
                circles,
                sheetSearchText.value,
                showContactDetails,
                contactsColumnController
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
    }
}
