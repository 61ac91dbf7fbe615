/*
 * Builds the message-thread screen: a modal bottom sheet for one message's details, layered over a
 * scaffold with a top bar, the message list and a compose area. Picking a message in the list sets
 * messageDetailsState, and a LaunchedEffect turns that state into showing or hiding the sheet.
 * While any message is selected in the view model, the screen is in edit mode, which the top bar
 * receives and which makes Back clear the selection. The phone-call launcher and snackbar state
 * are created here once and shared by the list, the sheet, the top bar and the compose area.
 */
package com.tallera.secure70.screens.thread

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
import com.tallera.secure70.networking.resultClasses.ThreadMessage
import com.tallera.secure70.screens.thread.content.ComposeMessageContent
import com.tallera.secure70.screens.thread.content.MessageDetailsBottomSheet
import com.tallera.secure70.screens.thread.content.ThreadMessageColumn
import com.tallera.secure70.screens.thread.content.ThreadTopBar
import com.tallera.secure70.utils.launchers.rememberPhoneCallLauncher

import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ThreadScreen(
    setIntentTimestamp: () -> Unit,
    threadViewModel: ThreadViewModel,
    goToInbox: () -> Unit,
) {

    // Renders whatever dialog the view model's dialogState currently holds, ahead of the rest of
    // the screen.
    threadViewModel.dialogState.DialogDisplay()

    val coroutineScope = rememberCoroutineScope()
    // remember keeps one SnackbarState across recompositions, bound to this composition's
    // coroutine scope; its host state is passed to the Scaffold below.
    val snackbarState = remember { SnackbarState(coroutineScope) }

    // Edit mode is on exactly when at least one message is selected.
    val inEditMode by derivedStateOf { threadViewModel.selectedMessages.isNotEmpty() }

    // The message whose details the sheet shows; null means the sheet should be hidden.
    var messageDetailsState by remember { mutableStateOf<ThreadMessage?>(null) }

    val lazyListState = rememberLazyListState()

    val launcher = rememberPhoneCallLauncher(
        setIntentTimestamp,
        snackbarState::setSnackbarValues,
        threadViewModel.loginResult,
        threadViewModel.dialogState
    )

    // Only a change to Hidden is confirmed, and confirming it also clears messageDetailsState, so
    // the state and the sheet stay in step; any other requested target returns false and is
    // refused.
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
        confirmValueChange = {
            if (it == ModalBottomSheetValue.Hidden) {
                messageDetailsState = null
                true
            } else {
                false
            }
        }
    )

    // The handler exists only while editing; Back clears the selection, which ends edit mode and
    // removes this handler, so the next Back goes to the next handler.
    if (inEditMode) BackHandler { threadViewModel.selectedMessages.clear() }

    // Keyed on messageDetailsState: a new message shows the sheet, null hides it, and each key
    // change cancels the previous run.
    LaunchedEffect(messageDetailsState) {
        if (messageDetailsState != null) sheetState.show() else sheetState.hide()
    }

    // Only the top two corners are rounded, so the sheet looks attached to the bottom edge.
    val bottomSheetRoundedCorners = RoundedCornerShape(16.dp, 16.dp, 0.dp, 0.dp)

    // When no message is chosen, the sheet content is only a 1 dp spacer.
    ModalBottomSheetLayout(
        sheetContent = {
            val currentDetails = messageDetailsState
            if(currentDetails != null) {
                // While details are open, Back sets the state to null and the LaunchedEffect then
                // hides the sheet.
                BackHandler { messageDetailsState = null }
                // The sheet's content is capped at 90% of the available height.
                Column(Modifier.fillMaxHeight(0.9f)) {
                    MessageDetailsBottomSheet(
                        currentDetails,
                        threadViewModel,
                        launcher
                    )
                }
            }
            if (currentDetails == null) Spacer(Modifier.height(1.dp))
        },
        sheetState = sheetState,
        sheetShape = bottomSheetRoundedCorners,
        content = {

            val scaffoldState = rememberScaffoldState(snackbarHostState = snackbarState.snackbarHostState)

            Scaffold(
                modifier = Modifier.fillMaxHeight(),
                scaffoldState = scaffoldState,
                topBar = {
                    ThreadTopBar(
                        inEditMode,
                        threadViewModel,
                        lazyListState,
                        goToInbox,
                        snackbarState
                    )
                },
                content = { padding ->
                    Column(
                        Modifier
                            .padding(padding)
                            .fillMaxSize()
                    ) {
                        SurfaceWithElevation {
                            // The third argument is the click callback: passing a message here
                            // opens the details sheet.
                            ThreadMessageColumn(
                                threadViewModel,
                                lazyListState,
                                { messageDetailsState = it },
                                launcher
                            )
                        }

                        // rememberSaveable with TextFieldValue.Saver keeps the draft text and its
                        // selection across configuration changes.
                        var messageTextFieldValue by rememberSaveable(
                            stateSaver = TextFieldValue.Saver
                        ) { mutableStateOf(TextFieldValue("")) }

                        // The scroll callback waits one frame with awaitFrame before animating the
                        // list to index 0, so the scroll starts only after the next frame has been
                        // drawn.
                        ComposeMessageContent(
                            Modifier,
                            setIntentTimestamp,
                            threadViewModel,
                            snackbarState::setDismissibleSnackbar,
                            { coroutineScope.launch { awaitFrame(); lazyListState.animateScrollToItem(0); } },
                            messageTextFieldValue,
                            { messageTextFieldValue = it },
                            false
                        )
                    }

                }
            )
        })
}
