/*
 * Builds the message-thread screen: a modal bottom sheet holding one message's details wraps a
 * scaffold with the top bar, the message list and the reply row. One nullable state,
 * messageDetailsState, drives the sheet. Tapping a message sets it, a LaunchedEffect keyed on it
 * shows or hides the sheet, and every dismissal path sets it back to null. Edit mode is derived
 * from the view model's selected messages. A sent reply goes through the view model, and the list
 * then scrolls to its first item.
 */
package com.tallera.secure68.screens.thread

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.SnackbarState
import com.tallera.common.composables.SurfaceWithElevation
import com.tallera.secure68.networking.responseClasses.ThreadMessage
import com.tallera.secure68.screens.thread.content.EnterMessageRow
import com.tallera.secure68.screens.thread.content.MessageDetailsBottomSheet
import com.tallera.secure68.screens.thread.content.ThreadMessageColumn
import com.tallera.secure68.screens.thread.content.ThreadTopBar
import kotlinx.coroutines.launch
import kotlinx.coroutines.android.awaitFrame

@ExperimentalMaterialApi
@Composable
fun ThreadScreen(
    setIntentTimestamp: () -> Unit,
    threadViewModel: ThreadViewModel,
    goToInbox: () -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    val snackbarState = remember { SnackbarState(coroutineScope) }
    // Edit mode is on while at least one message is selected; it is read from selectedMessages
    // rather than kept as a separate flag.
    val inEditMode by derivedStateOf {
        threadViewModel.selectedMessages.isNotEmpty()
    }
    val messageDetailsState = remember {
        mutableStateOf<ThreadMessage?>(null)
    }
    val lazyListState = rememberLazyListState()
    threadViewModel.dialogState.DialogDisplay()

    val sheetState = rememberModalBottomSheetState(initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
        confirmValueChange = {
            if (it == ModalBottomSheetValue.Hidden) {
                // Clearing the state when the user dismisses the sheet keeps it matched to the
                // sheet. Reopening the same message then changes the effect key from null back to
                // that message, so the sheet shows again.
                messageDetailsState.value = null
                true
            } else {
                false
            }
        })

    // The handler is registered only in edit mode, so Back clears the selection there instead of
    // leaving the screen.
    if(inEditMode) {
        BackHandler {
            threadViewModel.selectedMessages.clear()
        }
    }

    // The effect restarts whenever the chosen message changes. For example, choosing message A
    // shows the sheet, closing it sets null and hides it, and choosing A again shows it once more.
    LaunchedEffect(messageDetailsState.value) {
        if(messageDetailsState.value != null) {
            sheetState.show()
        } else {
            sheetState.hide()
        }
    }

    val shape = RoundedCornerShape(
        topStart = 16.dp,
        topEnd = 16.dp
    )

    ModalBottomSheetLayout(
        sheetContent = {
            messageDetailsState.value?.let { messageDetails ->
                BackHandler {
                    messageDetailsState.value = null
                }
                // The details column fills 90% of the available height.
                Column(Modifier.fillMaxHeight(.9f)) {
                    MessageDetailsBottomSheet(
                        message = messageDetails,
                        getMessageInfo = threadViewModel::getMessageInfo,
                        setContactImage = threadViewModel::setContactImage,
                        getContactPictureVersion = threadViewModel::getContactPictureVersion,
                        setIntentTimestamp = setIntentTimestamp,
                        setSnackbar = snackbarState::setSnackbarValues,
                        loginResult = threadViewModel.loginResult
                    )
                }
            } ?: Spacer(modifier = Modifier.height(1.dp))
        },
        sheetState = sheetState,
        sheetShape = shape,
    ) {
        // The scaffold uses the shared snackbar host, so snackbars raised from the top bar, list,
        // details and reply row all appear in it.
        Scaffold(Modifier.fillMaxHeight(), scaffoldState = rememberScaffoldState(
            snackbarHostState = snackbarState.snackbarHostState),
            topBar = {
                ThreadTopBar(
                    inEditMode,
                    threadViewModel,
                    lazyListState,
                    goToInbox,
                    snackbarState
                )
            }) {
            Column(modifier = Modifier
                .padding(it)
                .fillMaxSize()) {
                SurfaceWithElevation {
                    ThreadMessageColumn(
                        threadViewModel,
                        snackbarState::setSnackbarValues,
                        lazyListState,
                        setIntentTimestamp
                    ) { message ->
                        messageDetailsState.value = message
                    }
                }
                // TextFieldValue.Saver keeps the draft text and its selection when the saved state
                // is restored.
                val messageTextFieldValue = rememberSaveable(stateSaver = TextFieldValue.Saver) {
                    mutableStateOf(TextFieldValue(""))
                }

                EnterMessageRow(
                    setIntentTimestamp = setIntentTimestamp,
                    viewModel = threadViewModel,
                    setSnackbar = snackbarState::setDismissibleSnackbar,
                    sendMessage = { onComplete ->
                        threadViewModel.replyMessage((messageTextFieldValue.value.text)) {
                            // This runs as the completion callback of replyMessage and first lets
                            // the reply row finish its own handling.
                            onComplete()
                            coroutineScope.launch {
                                // Waiting one frame lets the list recompose before the scroll to
                                // index 0 starts.
                                awaitFrame()
                                lazyListState.animateScrollToItem(0)
                            }
                        }
                    },
                    messageTextFieldValue = messageTextFieldValue.value,
                    setMessageTextFieldValue = {
                        messageTextFieldValue.value = it
                    },
                )
            }
        }
    }
}
