/*
 * Builds the message thread screen: a modal bottom sheet that wraps a scaffold holding a top bar,
 * the scrolling message list and a row for typing a reply. Screen-level state lives here and
 * reaches the children as callbacks. messageDetailsState drives the details sheet, the view
 * model's selectedMessages drives edit mode, and one LazyListState is shared by the top bar, the
 * list and the send path. Tapping a message sets messageDetailsState, a LaunchedEffect then opens
 * the sheet, and dismissing the sheet sets the state back to null.
 */
package com.tallera.secure67.screens.thread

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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.SnackbarState
import com.tallera.common.composables.SurfaceWithElevation
import com.tallera.secure67.networking.responseClasses.MsmMessage
import com.tallera.secure67.screens.thread.content.EnterMessageRow
import com.tallera.secure67.screens.thread.content.MessageDetailsBottomSheet
import com.tallera.secure67.screens.thread.content.ThreadMessageColumn
import com.tallera.secure67.screens.thread.content.ThreadTopBar

import kotlinx.coroutines.launch
import kotlinx.coroutines.android.awaitFrame

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ThreadScreen(
    setIntentTimestamp: () -> Unit,
    threadViewModel: ThreadViewModel,
    goToInbox: () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // Remembered once and tied to the composition's coroutine scope, so the top bar, list, details
    // sheet and reply row all post to the same host the scaffold shows.
    val snackbarState = remember {
        SnackbarState(coroutineScope)
    }
    // Edit mode is on whenever at least one message is selected. It switches the top bar and turns
    // on the back handler below.
    val inEditMode by derivedStateOf {
        threadViewModel.selectedMessages.isNotEmpty()
    }
    var messageDetailsState by remember {
        mutableStateOf<MsmMessage?>(null)
    }
    val lazyListState = rememberLazyListState()
    threadViewModel.dialogState.DialogDisplay()
    // With skipHalfExpanded, the sheet moves straight between hidden and fully expanded.
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
        // Only the hidden state is accepted; hiding also clears the shown message
        confirmValueChange = {
            if (it == ModalBottomSheetValue.Hidden) {
                // Clearing here keeps the state in step when the user swipes the sheet away or
                // taps the scrim, so the sheet content falls back to the spacer.
                messageDetailsState = null
                true
            } else {
                false
            }
        }
    )
    // While messages are selected, back clears the selection instead of leaving the screen.
    // Outside edit mode the handler is not composed, so back goes to outer handlers.
    if (inEditMode) {
        BackHandler {
            threadViewModel.selectedMessages.clear()
        }
    }
    // Keyed on messageDetailsState, so every new value restarts the effect: a message shows the
    // sheet and null hides it.
    LaunchedEffect(messageDetailsState) {
        if (messageDetailsState != null) {
            sheetState.show()
        } else {
            sheetState.hide()
        }
    }
    val shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    ModalBottomSheetLayout(
        sheetContent = {
            messageDetailsState?.also {
                // Composed after the edit-mode handler, so while details are open back closes the
                // sheet first. Setting the state to null lets the effect above hide it.
                BackHandler {
                    messageDetailsState = null
                }
                Column(
                    modifier = Modifier.fillMaxHeight(0.9f)
                ) {
                    MessageDetailsBottomSheet(
                        it,
                        threadViewModel::getMessageInfo,
                        threadViewModel::setContactImage,
                        threadViewModel::getContactPictureVersion,
                        setIntentTimestamp,
                        snackbarState::setSnackbarValues
                    )
                }
            } ?: run {
                // Gives the sheet a 1 dp body to lay out while no message is chosen.
                Spacer(modifier = Modifier.height(1.dp))
            }
        },
        sheetState = sheetState,
        sheetShape = shape,
    ) {
        val scaffoldState = rememberScaffoldState(
            snackbarHostState = snackbarState.snackbarHostState
        )
        Scaffold(
            modifier = Modifier.fillMaxHeight(),
            scaffoldState = scaffoldState,
            topBar = {
                ThreadTopBar(
                    inEditMode = inEditMode,
                    threadViewModel = threadViewModel,
                    lazyListState = lazyListState,
                    goToInbox = goToInbox,
                    snackbarState = snackbarState
                )
            }
        ) { values ->
            Column(
                modifier = Modifier
                    .padding(values)
                    .fillMaxSize()
            ) {
                SurfaceWithElevation {
                    ThreadMessageColumn(
                        threadViewModel = threadViewModel,
                        setSnackbar = snackbarState::setSnackbarValues,
                        lazyListState = lazyListState,
                        setIntentTimestamp = setIntentTimestamp,
                        showMessageDetails = {
                            messageDetailsState = it
                        }
                    )
                }
                // TextFieldValue.Saver keeps the draft text and cursor across configuration
                // changes.
                var messageTextFieldValue by rememberSaveable(stateSaver = TextFieldValue.Saver) {
                    mutableStateOf(TextFieldValue(""))
                }
                EnterMessageRow(
                    setIntentTimestamp = setIntentTimestamp,
                    viewModel = threadViewModel,
                    setSnackbar = snackbarState::setDismissibleSnackbar,
                    sendMessage = {
                        threadViewModel.replyMessage(messageTextFieldValue.text) {
                            // replyMessage hands this callback a function, which runs first.
                            it()
                            coroutineScope.launch {
                                // Waiting one frame lets the list recompose with the current items
                                // before it animates to the first item.
                                awaitFrame()
                                lazyListState.animateScrollToItem(0)
                            }
                        }

                    },
                    messageTextFieldValue = messageTextFieldValue,
                    setMessageTextFieldValue = { messageTextFieldValue = it },
                )
            }
        }
    }
}
