/*
 * Builds the Compose UI for writing a new message: a header with contact search, selected-contact
 * pills, a subject field and a bottom row for opening contacts and picking a reply mode, with the
 * message entry row below it. NewMessageScreenContent owns the search-focus flag, the subject, the
 * thread type and the message text, and passes their values and setters down to the header and to
 * EnterMessageRow. Search focus drives the layout: while the search field is focused, the header
 * shows matching contacts in place of the selected-contact rows and the bottom row, and the entry
 * row is not composed. Contact data comes from the view model's contactsList and loginResult
 * flows. Small standalone helpers follow: a contact pill, a count indicator, a decorated
 * navigation icon, a header letter and their previews.
 */
package com.tallera.secure67.screens.newMessage

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.TextFieldValue
import com.tallera.common.composables.SnackbarState
import com.tallera.common.enums.ThreadTypes
import com.tallera.secure67.models.SelectedContact
import com.tallera.secure67.screens.thread.content.EnterMessageRow
import java.net.URLDecoder
import kotlin.text.Charsets
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.tallera.common.composables.lightGraySurface
import android.graphics.Bitmap
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import com.tallera.secure67.networking.responseClasses.MsmContact
import kotlinx.coroutines.Job
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.contentColorFor
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.ripple
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Button
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import com.tallera.secure67.R
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.IconButton
import androidx.compose.material.ListItem
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.ImportContacts
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Reply
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.window.PopupProperties
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.material.Divider

// Lays out the new-message header and, while the contact search isn't focused,
// the message entry row; keeps the search focus, subject, thread type and message text state.
@Composable
fun NewMessageScreenContent(
    openBottomSheet: () -> Unit,
    focusManager: FocusManager,
    newThreadViewModel: NewThreadViewModel,
    forwardMessage: String?,
    snackbarState: SnackbarState,
    showContactDetails: (Int) -> Unit,
    setIntentTimestamp: () -> Unit
) {
    // Fills the screen. The header inside takes weight(1f), so it gets whatever height the entry
    // row below it leaves over.
    Column(modifier = Modifier.fillMaxSize()) {
        // collectAsState subscribes to the flow, so every new contacts list recomposes this
        // function and rebuilds selectedContacts.
        val contactsList by newThreadViewModel.contactsList.collectAsState()
        // Holds the subject text that is passed to the header. It starts as "Forward: " only when
        // a forwarded message was supplied. Plain remember keeps the first value, so a later
        // change of forwardMessage does not reset it.
        val (forwardedMessage, setForwardedMessage) = remember { mutableStateOf(if (forwardMessage != null) "Forward: " else "") }
        // New messages default to NORMAL_THREAD. Because this is remember and not
        // rememberSaveable, the choice is lost when the activity is recreated.
        val (threadType, setThreadType) = remember { mutableStateOf(ThreadTypes.NORMAL_THREAD) }
        // Rebuilt on every recomposition. Free-typed names come first as ByName, followed by the
        // contacts whose ids are selected, as ById, in contactsList order. Example: names ["Ann"],
        // selected ids {5}, and a list holding id 5 "Bob" give [ByName("Ann"), ById(5, "Bob")]. A
        // selected id with no matching entry in contactsList is left out.
        val selectedContacts = newThreadViewModel.names
            .map { name -> SelectedContact.ByName(name) }
            .plus(
                contactsList
                    .filter { newThreadViewModel.selectedContactIds.contains(it.contactId) }
                    .map { SelectedContact.ById(it.contactId, it.name) }
            )
        // Shared between two places: it is attached to EnterMessageRow's modifier, and the
        // header's subject field calls requestFocus on it when the keyboard's Next action fires.
        val messageFocusRequester = remember { FocusRequester() }
        // Written by the search field's focus events through the header. It decides whether the
        // search results or the entry row and bottom row are shown.
        var searchFocused by remember { mutableStateOf(false) }

        // The arguments are positional and must match NewMessageHeader's parameter order.
        // forwardedMessage and its setter fill the subject and setSubject slots.
        NewMessageHeader(
            newThreadViewModel,
            searchFocused,
            { searchFocused = it },
            focusManager,
            showContactDetails,
            selectedContacts,
            messageFocusRequester,
            forwardedMessage,
            setForwardedMessage,
            threadType,
            setThreadType,
            openBottomSheet
        )

        // TextFieldValue.Saver keeps both the text and the selection across recreation. The
        // initial text is forwardMessage URL-decoded as UTF-8, so "Hi%20there+all" becomes "Hi
        // there all". URLDecoder throws IllegalArgumentException on a malformed escape such as
        // "%G1".
        var messageText by rememberSaveable(stateSaver = TextFieldValue.Saver) {
            mutableStateOf(
                TextFieldValue(if (forwardMessage != null) URLDecoder.decode(forwardMessage, Charsets.UTF_8.displayName()) else "")
            )
        }

        // While the search field is focused, the entry row leaves composition entirely, and
        // messageFocusRequester is then attached to nothing.
        if (!searchFocused)
            // sendMessage passes the current text, thread type, subject and whatever argument
            // EnterMessageRow hands it. exceededMaxContacts treats a limit of 0 as unlimited. With
            // a limit of 3 and 4 contacts selected it is true; with a limit of 0 it is always
            // false.
            EnterMessageRow(
                Modifier.focusRequester(messageFocusRequester),
                setIntentTimestamp,
                newThreadViewModel,
                snackbarState::setDismissibleSnackbar,
                sendMessage = {
                    newThreadViewModel.sendMessage(
                        messageText.text,
                        threadType,
                        forwardedMessage,
                        it
                    )
                },
                messageTextFieldValue = messageText,
                setMessageTextFieldValue = { messageTextFieldValue ->
                    messageText = messageTextFieldValue
                },
                exceededMaxContacts = selectedContacts.size > newThreadViewModel.maxContactsPerThread && newThreadViewModel.maxContactsPerThread != 0,
            )
    }
}

// Header of the new-message screen: search field, selected contacts,
// subject field and the bottom row.
@Composable
fun ColumnScope.NewMessageHeader(
    newThreadViewModel: NewThreadViewModel,
    searchFocused: Boolean,
    setSearchFocused: (Boolean) -> Unit,
    focusManager: FocusManager,
    showContactDetails: (Int) -> Unit,
    selectedContacts: List<SelectedContact>,
    enterMessageFocusRequester: FocusRequester,
    subject: String,
    setSubject: (String) -> Unit,
    threadType: ThreadTypes,
    setThreadType: (ThreadTypes) -> Unit,
    openBottomSheet: () -> Unit,
) {
    // Both flows are collected as State, and their .value is read below, so any emission
    // recomposes the header.
    val contactsList = newThreadViewModel.contactsList.collectAsState()
    val loginResult = newThreadViewModel.loginResult.collectAsState()
    // The query is local to the header and starts empty whenever the header enters composition.
    val searchText = remember { mutableStateOf("") }
    // Matches are case-insensitive substrings of the name. An empty query matches every contact,
    // because contains("") is true.
    val filteredContacts = contactsList.value.filter { it.name.contains(searchText.value, true) }

    // The Surface takes the column's remaining height. Tapping its background clears focus with no
    // ripple, which ends the search and hides the keyboard. zIndex(1f) draws it above its sibling,
    // the entry row.
    Surface(modifier = Modifier.weight(1f).clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { focusManager.clearFocus() }.zIndex(1f), color = MaterialTheme.colors.lightGraySurface, elevation = 4.dp) {
        // The header content scrolls as a whole when it is taller than the space the weight gives
        // it.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            // The limit is read from the login configuration, and a limit of 0 disables the
            // banner. With 12 selected and a limit of 10, the banner reads "12/10".
            if (loginResult.value.data.configuration.maxContactsPerThread != 0 &&
                selectedContacts.size > loginResult.value.data.configuration.maxContactsPerThread) {
                Row(modifier = Modifier
                    .background(Color.Red)
                    .padding(8.dp)
                    .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = "Max contacts exceeded", Modifier.weight(1f), color = Color.White)
                    Text(text = "${selectedContacts.size}/${loginResult.value.data.configuration.maxContactsPerThread}", color = Color.White)
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            // Focus changes reach setSearchFocused through the field's onFocusEvent.
            // ImeAction.Next only sets the keyboard's action button, because no KeyboardActions
            // are passed here.
            SearchContactTextField(Modifier.padding(horizontal = 8.dp), searchText.value, { searchText.value = it }, { setSearchFocused(it) }, searchFocused, { focusManager.clearFocus() }, KeyboardOptions(imeAction = ImeAction.Next))

            // The result list fades and expands in only while the search field is focused.
            AnimatedVisibility(visible = searchFocused, modifier = Modifier.weight(1f)) {
                // Receives the full selection alongside the filtered contacts.
                NewMessageSearchedContacts(selectedContacts, filteredContacts, showContactDetails, newThreadViewModel)
            }

            // The selected-contact rows are shown only when not searching, so they and the results
            // never appear together.
            if (!searchFocused){
                Spacer(modifier = Modifier.height(4.dp))
                // The limit passed here also comes from the login configuration, so the rows and
                // the banner above agree.
                SelectedContactsRows(
                    selectedContacts,
                    ContactIdToggleRef(newThreadViewModel),
                    ContactNameToggleRef(newThreadViewModel),
                    loginResult.value.data.configuration.maxContactsPerThread,
                    RemoveAllSelectedRef(newThreadViewModel),
                )
            }
            // Edits go straight to the state held in NewMessageScreenContent. The first letter of
            // each sentence is capitalized.
            OutlinedTextField(
                value = subject,
                onValueChange = setSubject,
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .fillMaxWidth(),
                label = { Text(text = "Subject") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = {
                    try {
                        // Moves focus to the message entry row. It works only while that row is
                        // composed and the requester is attached to it.
                        enterMessageFocusRequester.requestFocus()
                    } catch (e: Exception) {
                        // Any exception from requestFocus is printed and swallowed, so pressing
                        // Next never crashes the screen.
                        e.printStackTrace()
                    }
                }),
                colors = TextFieldDefaults.outlinedTextFieldColors(backgroundColor = MaterialTheme.colors.surface),
            )
            Spacer(modifier = Modifier.height(4.dp))

            // The contacts and reply-mode row is hidden while searching.
            if (!searchFocused) {
                NewMessageHeaderBottomRow({
                    // Opens the sheet first, then clears focus so the keyboard and any search
                    // focus are dismissed behind it.
                    openBottomSheet()
                    focusManager.clearFocus()
                }, threadType, setThreadType)
            }
        }
    }
}

//region header

private fun headerText(headerBody: MutableState<String>): String {
    // Returns the state's current value. A caller reading it during composition is subscribed to
    // later changes.
    return headerBody.value
}

//endregion

//region searched contacts

@Composable
fun SearchedContactsList(
    selectedContacts: List<SelectedContact>,
    searchedContacts: List<MsmContact>,
    showContactDetails: (Int) -> Unit,
    setImage: (highResolution: Boolean, originalId: Int, placeHolder: Int, onBitmap: (Bitmap?) -> Unit) -> Job,
    userContactId: Int,
    toggleContactIdSelected: (Int) -> Unit) {
    // Lazily composes one row per matching contact, with extra bottom padding after the last row.
    LazyColumn(
        modifier = Modifier.padding(horizontal = 8.dp),
        contentPadding = PaddingValues(bottom = 8.dp),
        content = {
            // Placeholder row when the search found nothing
            if (searchedContacts.isEmpty()) {
                // This single placeholder item is the list's only content when nothing matches.
                item {
                    // Because the query matches every name when empty, this appears for an empty
                    // query only when the contact list itself is empty.
                    EmptySearchList()
                }
            }
            itemsIndexed(searchedContacts) { index, contact ->
                SearchedContactsItemContent(searchedContacts, showContactDetails, setImage,
                    selectedContacts, userContactId, toggleContactIdSelected, searchedContacts)(this, index)
            }
        },
    )
}
/**
 * The text uses onSurface at 60% alpha so the message reads as muted.
 */
@Composable
private fun EmptySearchList() {
    Text(
        text = "No contacts found",
        modifier = Modifier.padding(8.dp),
        color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f)
    )
}
//endregion

@Composable
fun SelectedContactsRows(
    selectedContacts: List<SelectedContact>,
    toggleContactIdSelected: (contactId: Int) -> Unit,
    toggleContactNameSelected: (name: String) -> Unit,
    maxContacts: Int,
    removeAllSelected: () -> Unit
) {
    // The horizontal padding applies to both the pill area and the remove-all row below it.
    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
        // The pill area grows with its content up to 160dp and then scrolls inside that cap. It is
        // clipped to rounded corners on the surface colour.
        Column(
            modifier = Modifier
                .heightIn(min = 0.dp, max = 160.dp)
                .clip(shape = RoundedCornerShape(8.dp))
                .background(color = MaterialTheme.colors.surface)
                .fillMaxWidth()
        ) {
            // Groups the selection into blocks of 100, and each block becomes one lazy item. 250
            // contacts give blocks of 100, 100 and 50, so there are three items. An empty
            // selection gives no items.
            val chunkedContacts by derivedStateOf {
                val chunkSize = 100
                selectedContacts.chunked(chunkSize)
            }
            // weight with fill = false lets the list shrink to its content but never exceed the
            // space the 160dp cap leaves. Padding drops to zero when empty so the area collapses.
            LazyColumn(
                modifier = Modifier.weight(weight = 1f, fill = false),
                contentPadding = if (selectedContacts.isNotEmpty()) {
                    PaddingValues(start = 4.dp, top = 0.dp, end = 4.dp, bottom = 8.dp)
                } else {
                    PaddingValues(0.dp)
                },
            ) {
                // Each item receives the whole list of blocks and its own index, and the returned
                // content is invoked with this item scope.
                itemsIndexed(chunkedContacts) { index, _ ->
                    SelectedContactsRowItem(
                        items = chunkedContacts,
                        toggleContactIdSelected = toggleContactIdSelected,
                        toggleContactNameSelected = toggleContactNameSelected
                    )(this, index)
                }
            }
        }
        // The remove-all button and the count appear only once at least one contact is selected.
        if (selectedContacts.isNotEmpty()) {
            SelectedContactsRemoveAllRow(
                maxContacts,
                selectedContacts,
                removeAllSelected
            )
        }
    }

}

/**
 * A name pill that taps between two looks. Hidden X: secondary colour. Shown X: primary colour
 * with a red close badge at the top-end corner.
 */
@Composable
fun ContactPill(toggleContactSelected: () -> Unit, name: String) {
    // The scope is cancelled when the pill leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Each pill keeps its own toggle, which starts hidden.
    val showX = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The 8dp top padding, plus 8dp end padding while the X shows, leaves room for the badge
        // to overlap the pill's corner. The minimum width is 60dp.
        Text(
            text = name,
            modifier = Modifier
                .then(if (showX.value) Modifier.padding(0.dp, 8.dp, 8.dp, 0.dp) else Modifier.padding(0.dp, 8.dp, 0.dp, 0.dp))
                .background(
                    color = if (showX.value) MaterialTheme.colors.primary else MaterialTheme.colors.secondary,
                    shape = CircleShape
                )
                .sizeIn(minWidth = 60.dp)
                .clickable(onClick = { showX.value = !showX.value })
                .padding(4.dp),
            color = contentColorFor(if (showX.value) MaterialTheme.colors.primary else MaterialTheme.colors.secondary),
            textAlign = TextAlign.Center,
        )
        // Only the badge removes the contact. Tapping the pill text just toggles the badge.
        if(showX.value) {
            Icon(
                imageVector = Icons.Default.Close,
                tint = Color.White,
                contentDescription = "Remove contact",
                modifier = Modifier
                    .background(Color.Red, shape = CircleShape)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = ripple(
                            bounded = false,
                            radius = 8.dp
                        ),
                        onClick = { coroutineScope.launch {
                            // Runs in a coroutine on the pill's scope, not directly in the click
                            // handler.
                            toggleContactSelected()
                        } }
                    )
                    .align(Alignment.TopEnd)
            )
        }
    }
}

/**
 * Shows a remove-all button and, when a limit is set, a selected/limit counter pushed to the row's
 * end.
 */
@Composable
fun SelectedContactsRemoveAllRow(
    maxContacts: Int,
    selectedContacts: List<SelectedContact>,
    removeAllSelected: () -> Unit
) {
    //  #1. State.

    // 1.1. Calculating whether the number of selected contacts exceeds the allowed maximum.
    // Determining whether the count of currently selected contacts is greater than `maxContacts`
    // (a `maxContacts` of 0 means no limit).
    val isMaxContactsExceeded = derivedStateOf {
        selectedContacts.size > maxContacts && maxContacts != 0
    }

    //  #2. UI.

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // 2.1. Remove all button.
        Button(
            shape = CircleShape,
            onClick = { removeAllSelected() },
        ) {
            // The icon has no content description, so accessibility services get no label for this
            // button.
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_minus),
                contentDescription = null,
            )
        }

        // 2.2. Contacts count indicator.
        if (maxContacts != 0) {
            // weight plus wrapContentWidth(End) right-aligns the counter. When over the limit, it
            // gets a red pill background padded by 4dp. Example: 11 selected with a limit of 10
            // shows "!" and "11/10" in white on red. 5 of 10 shows "5/10" in onSurface with no
            // background.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .wrapContentWidth(Alignment.End)
                    .then(
                        other = if (isMaxContactsExceeded.value) {
                            Modifier.background(
                                color = Color.Red,
                                shape = CircleShape,
                            )
                        } else {
                            Modifier
                        }
                    )
                    .padding(4.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Exclamation mark to indicate the maximum number of contacts is exceeded.
                if (isMaxContactsExceeded.value) {
                    Text(
                        text = "!",
                        color = Color.White,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }

                // The 4dp gap is present even when the "!" is not shown.
                Spacer(Modifier.width(4.dp))

                // Text indicating the number of selected contacts out of the maximum limit.
                Text(
                    text = "${selectedContacts.size}/$maxContacts",
                    color = if (isMaxContactsExceeded.value) {
                        Color.White
                    } else {
                        MaterialTheme.colors.onSurface
                    }
                )
            }
        }
    }
}

/**
 * Contact search field with a clear button. While focused, a back button and the system back key clear the focus.
 */
@Composable
fun SearchContactTextField(
    modifier: Modifier = Modifier,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    changeSearchFocus: (Boolean) -> Unit,
    searchFocused: Boolean,
    clearFocus: () -> Unit,
    keyboardOptions: KeyboardOptions
) {
    // The caller's modifier goes to the text field, not to this Row.
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (searchFocused) {
            // Registered only while the field is focused, so the system back key first ends the
            // search instead of leaving the screen.
            BackHandler {
                clearFocus()
            }
            // Besides clearing focus, the button sets the search flag to false directly.
            IconButton(content = {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "Go Back"
                )
            }, onClick = {
                clearFocus()
                changeSearchFocus(false)
            })
        }
        // Every focus event reports isFocused to the parent, which then toggles the layout.
        // weight(1f) makes the field fill the row beside the back button. The trailing icon
        // empties the query but leaves focus unchanged.
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            label = {
                Text(
                    text = "Search Contacts"
                )
            },
            colors = TextFieldDefaults.outlinedTextFieldColors(
                backgroundColor = MaterialTheme.colors.surface
            ),
            keyboardOptions = keyboardOptions,
            modifier = modifier
                .weight(1f)
                .onFocusEvent { focusEvent ->
                    changeSearchFocus(focusEvent.isFocused)
                }
                .fillMaxWidth(),
            trailingIcon = {
                Icon(
                    imageVector = Icons.Default.Cancel,
                    contentDescription = "Clear search",
                    modifier = Modifier.clickable(
                        onClick = { onSearchTextChange("") }
                    )
                )
            }
        )
    }
}

/**
 * Composes content directly, with no keyboard state check.
 */
@Composable
fun KeyboardShow(content: @Composable () -> Unit) {
    content()
}

/**
 * Same as KeyboardShow: content is composed unconditionally.
 */
@Composable
fun KeyboardHidden(content: @Composable () -> Unit) {
    content()
}

/**
 * Fades content in and out following visibilityState, using one spec for both directions. The
 * LazyItemScope receiver means it can only be called inside a lazy list item.
 */
@Composable
private fun LazyItemScope.FabAnimVisibility(
    visibilityState: MutableTransitionState<Boolean>,
    animSpec: FiniteAnimationSpec<Float>,
    content: @Composable (() -> Unit)
) {
    AnimatedVisibility(
        visibleState = visibilityState,
        enter = fadeIn(animSpec),
        exit = fadeOut(animSpec),
    ) {
        content()
    }
}

/**
 * Adds a horizontal stroke at the bottom of the [Icon] to indicate the currently selected element.
 */
@Composable
fun BottomNavigationDecorationIcon(
    modifier: Modifier,
    icon: @Composable () -> Unit,
    isSelected: Boolean
) {
    // The Canvas is layered over the icon in the same Box.
    Box(modifier) {
        icon()
        if (isSelected) {
            // The canvas is 28dp wide, starts 18dp down and fills the remaining height. The line
            // runs across the full width at the canvas's bottom edge. strokeWidth is 8 pixels, not
            // dp, and round caps extend each end by half the stroke.
            Canvas(modifier = Modifier
                .width(28.dp)
                .padding(top = 18.dp)
                .fillMaxHeight(),
                onDraw = {
                    drawLine(
                        color = Color.White,
                        cap = StrokeCap.Round,
                        strokeWidth = 8f,
                        start = Offset(0f, size.height),
                        end = Offset(size.width, size.height)
                    )
                })
        }
    }
}

@Composable
fun HeaderLetterComposable(headerLetter: String) {
    // A 28 by 32 dp cell. The clickable with an empty action still shows touch indication and
    // takes the click.
    Column(
        modifier = Modifier
            .width(28.dp)
            .height(32.dp)
            .clickable(onClick = {}),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The letter sits in an 18dp circle with a fixed opaque colour that ignores the theme.
        Text(
            textAlign = TextAlign.Center,
            text = headerLetter,
            modifier = Modifier
                .width(18.dp)
                .height(18.dp)
                .clip(CircleShape)
                .background(Color(36, 112, 247, 255))
        )
    }
}

@Composable
@Preview
fun HeaderLetterPreview() {
    // Preview rendering with a sample letter.
    HeaderLetterComposable(headerLetter = "A")
}

@Composable
@Preview
fun BottomNavigationDecorationIconPreview() {
    // The preview shows the selected stroke under a 24dp icon.
    BottomNavigationDecorationIcon(modifier = Modifier.size(24.dp),
        icon = {
            Icon(
                modifier = Modifier.fillMaxSize(),
                imageVector = Icons.Filled.ImportContacts,
                contentDescription = "Contacts"
            )
        }, isSelected = true
    )
}

/**
 * The clickable [Row] that holds an [Icon] and 2 lines of [Text] prompting to select from the contacts
 */
@Composable
fun RowScope.OpenContactsRow(onClick: () -> Unit) =
    Row(
        modifier = Modifier
            .clickable { onClick() }
            .fillMaxSize()
            .padding(8.dp)
            .weight(1f),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // background comes before padding, so the circle covers the padding too: 36dp plus 8dp on
        // each side gives a 52dp disc.
        Icon(
            imageVector = Icons.Filled.GroupAdd,
            contentDescription = "Group add",
            modifier = Modifier.background(MaterialTheme.colors.primary, CircleShape)
                .padding(8.dp)
                .size(36.dp),
            tint = MaterialTheme.colors.onPrimary,
        )
        // The gap between the icon and the two-line label.
        Spacer(Modifier.width(4.dp))
        // The two Texts stack into a centered two-line prompt.
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // Both lines use onSurface at 50% alpha.
            Text(
                text = "SELECT FROM",
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                textAlign = TextAlign.Center,
            )
            Text(
                text = "CONTACTS",
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                textAlign = TextAlign.Center,
            )
        }
    }

/**
 * Lets the user pick the thread type from a dropdown and shows the current choice. The menu's open
 * state is local to this box.
 */
@Composable
fun RowScope.ReplyModeBox(
    threadType: ThreadTypes,
    setThreadType: (ThreadTypes) -> Unit
) {
    // True while the dropdown is open. It is not saved across recreation.
    var replyModeFocused by remember {
        mutableStateOf(false)
    }
    // weight(1f) gives this box the same width as OpenContactsRow in the shared row.
    Box(
        Modifier.weight(1f),
        Alignment.TopStart
    ) {
        // Tapping anywhere in the row toggles the menu. Tapping while it is open closes it.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .clickable { replyModeFocused = !replyModeFocused }
                .padding(8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Uses the same 52dp disc layout as the contacts icon.
            Icon(
                Icons.Default.Reply,
                "Reply mode",
                modifier = Modifier
                    .background(MaterialTheme.colors.primary, CircleShape)
                    .padding(8.dp)
                    .size(36.dp),
                tint = MaterialTheme.colors.onPrimary
            )
            Spacer(Modifier.width(4.dp))
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "REPLY MODE",
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                    textAlign = TextAlign.Center
                )
                // Shows the current type's text under the label.
                Text(threadType.text, textAlign = TextAlign.Center)
                // Anchored inside the label column and shifted 16dp down. The focusable popup
                // routes back presses and outside taps to onDismissRequest, which closes it.
                DropdownMenu(
                    expanded = replyModeFocused,
                    onDismissRequest = { replyModeFocused = false },
                    offset = DpOffset(0.dp, 16.dp),
                    properties = PopupProperties(focusable = true)
                ) {
                    // One item per enum constant, in declaration order. Choosing one stores it and
                    // closes the menu.
                    ThreadTypes.values().forEach {
                        DropdownMenuItem(
                            onClick = {
                                setThreadType(it)
                                replyModeFocused = false
                            },
                            content = {
                                val icon = when (it) {
                                    // This when is an exhaustive expression over the enum, so
                                    // adding a ThreadTypes constant stops this from compiling
                                    // until it gets an icon.
                                    ThreadTypes.REPLY_BROADCAST -> Icons.Default.Reply
                                    ThreadTypes.NORMAL_THREAD -> Icons.Default.Groups
                                    ThreadTypes.BROADCAST -> Icons.Default.Person
                                }
                                Icon(
                                    icon, contentDescription = it.text
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(it.text)
                            }
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun ColumnScope.NewMessageHeaderBottomRow(
    openBottomSheet: () -> Unit,
    threadType: ThreadTypes,
    setThreadType: (ThreadTypes) -> Unit
) {
    // IntrinsicSize.Max makes the row as tall as its tallest child, which lets the divider's
    // fillMaxHeight span that height.
    Row(modifier = Modifier.height(IntrinsicSize.Max)) {
        // The wrapper lambda forwards the click to openBottomSheet.
        OpenContactsRow({ openBottomSheet() })
        // A 1dp vertical line, inset 4dp at the top and bottom.
        Divider(
            modifier = Modifier
                .fillMaxHeight()
                .padding(vertical = 4.dp)
                .width(1.dp)
        )
        // Shares the row width equally with the contacts entry.
        ReplyModeBox(threadType, setThreadType)
    }
    // Fills the remaining column space with the surface colour
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.surface)
            .weight(1f)
    )
}
