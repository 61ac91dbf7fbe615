/*
 * Builds the Compose screen for starting a new message thread. NewMessageScreenContent collects
 * contacts and roles from the view model and merges typed names, selected contacts and selected
 * roles into one chip list, which it passes to both the header and the compose area. The header
 * owns the search text and reports search-field focus upward through setSearchFocused. While the
 * search field has focus, the compose area, the chips and the bottom row are hidden and a filtered
 * recipient list is shown instead. A per-thread recipient limit, where 0 means no limit, drives
 * the red banner and the counter beside the remove-all button.
 */
package com.tallera.secure70.screens.newMessage

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.tallera.secure70.models.SelectedContactWithName
import com.tallera.secure70.screens.thread.content.ComposeMessageContent
import java.net.URLDecoder
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.tallera.common.composables.lightGraySurface
import com.tallera.secure70.R
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Button
import androidx.compose.ui.text.font.FontWeight
import androidx.activity.compose.BackHandler
import androidx.compose.material.IconButton
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.icons.filled.Reply
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.window.PopupProperties
import com.tallera.common.enums.ThreadTypes
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material.Divider

/**
 * Arranges the header above the compose area. A non-null forwardMessage is URL-encoded text: it
 * prefills the message body and sets a subject prefix.
 */
@Composable
fun NewMessageScreenContent(
    openBottomSheet: () -> Unit,
    focusManager: FocusManager,
    newThreadViewModel: NewThreadViewModel,
    forwardMessage: String?,
    snackbarState: SnackbarState,
    showContactDetails: (Int) -> Unit,
    showRoleDetails: (Int) -> Unit,
    setIntentTimestamp: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // collectAsState subscribes to both flows, so selectedItems below is rebuilt whenever
        // either list emits.
        val contactsList by newThreadViewModel.contactsList.collectAsState()
        val rolesList by newThreadViewModel.rolesList.collectAsState()
        // The Unit key runs this block once, when the composable enters composition. A
        // forwardMessage that changes later does not run it again.
        LaunchedEffect(Unit) {
            if (forwardMessage != null) {
                newThreadViewModel.setSubject("Forward: ")
            }
        }
        // Chips shown in the header: typed names, then selected contacts, then selected roles
        val selectedItems = newThreadViewModel.names.map { SelectedContactWithName.ByName(it) } +
            contactsList
                .filter { newThreadViewModel.selectedRecipients.containsContact(it) }
                .map { SelectedContactWithName.ByContactId(it.contactId, it.name) } +
            rolesList
                .filter { newThreadViewModel.selectedRecipients.containsRole(it) }
                .map { SelectedContactWithName.ByRole(it) }
        // This requester is attached to the compose area and requested by the subject field's Next
        // action in the header. That is how focus moves from the subject to the message body.
        val focusRequester = remember { FocusRequester() }
        // Hoisted here because the header writes it through the lambda and the compose area's
        // visibility reads it. It uses plain remember, so it starts as false again after a
        // configuration change.
        var searchFocused by remember { mutableStateOf(false) }
        NewMessageHeader(
            newThreadViewModel,
            searchFocused,
            { searchFocused = it },
            focusManager,
            showContactDetails,
            showRoleDetails,
            selectedItems,
            focusRequester,
            openBottomSheet,
        )
        // TextFieldValue.Saver keeps the text and selection across configuration changes. The
        // initializer runs only on first composition, so the forwarded text is decoded once. For
        // example, "Hi%2C+Bob" becomes "Hi, Bob", because URLDecoder turns "+" into a space.
        var messageTextFieldValue by rememberSaveable(stateSaver = TextFieldValue.Saver) {
            mutableStateOf(
                TextFieldValue(
                    if (forwardMessage != null) URLDecoder.decode(
                        forwardMessage,
                        Charsets.UTF_8.displayName()
                    ) else ""
                )
            )
        }
        // The compose area is hidden while the search field has focus
        if (!searchFocused) {
            // The last argument is true only when a non-zero limit is exceeded. With a limit of 10
            // and 11 chips it is true; with a limit of 0 it is always false. The count includes
            // typed names and roles as well as contacts.
            ComposeMessageContent(
                Modifier.focusRequester(focusRequester),
                setIntentTimestamp,
                newThreadViewModel,
                snackbarState::setDismissibleSnackbar,
                {},
                messageTextFieldValue,
                { messageTextFieldValue = it },
                selectedItems.size > newThreadViewModel.maxContactsPerThread && newThreadViewModel.maxContactsPerThread != 0,
            )
        }
    }
}

// Header of the new message screen: collects the contact, role and login state,
// filters the recipients by the search text, and lays out the search field,
// the selected contacts and the subject field inside a surface.
@Composable
fun ColumnScope.NewMessageHeader(
    newThreadViewModel: NewThreadViewModel,
    searchFocused: Boolean,
    setSearchFocused: (Boolean) -> Unit,
    focusManager: FocusManager,
    showContactDetails: (contactId: Int) -> Unit,
    showRoleDetails: (roleId: Int) -> Unit,
    selectedContacts: List<SelectedContactWithName>,
    enterMessageFocusRequester: FocusRequester,
    openBottomSheet: () -> Unit,
) {
    // These are collected again here as State objects. Reading .value below makes the lists usable
    // as remember keys.
    val contacts = newThreadViewModel.contactsList.collectAsState()
    val roles = newThreadViewModel.rolesList.collectAsState()

    // The remember keys rebuild the merged list only when either source list changes. Contacts and
    // roles are concatenated and sorted by name, so the two kinds interleave alphabetically in the
    // search results.
    val searchableRecipients by remember(contacts.value, roles.value) {
        derivedStateOf {
            (contacts.value + roles.value).sortedBy {
                it.name
            }
        }
    }

    // The login configuration supplies maxContactsPerThread for both the banner and the counter
    // row.
    val loginResult = newThreadViewModel.loginResult.collectAsState()

    // The search text is local to the header and is not saved across configuration changes.
    val searchText = remember { mutableStateOf("") }
    // Matching is case-insensitive and by substring, recomputed on every recomposition. "ann"
    // matches "Joanna". An empty search keeps every recipient, because contains("") is always
    // true.
    val recipients = searchableRecipients.filter { it.name.contains(searchText.value, true) }
    // weight(1f) gives the surface the height left over after the unweighted compose area below is
    // measured. zIndex draws it above that sibling where they overlap.
    Surface(
        Modifier
            .weight(1f)
            .clickable(indication = null, interactionSource = remember {
                MutableInteractionSource()
            }) {
                focusManager.clearFocus()
            }
            .zIndex(1f),
        color = MaterialTheme.colors.lightGraySurface,
        elevation = 4.dp,
    ) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A limit of 0 means no limit here, the same rule the remove-all row applies.
            val maxContactsPerThread =
                loginResult.value.configuration.maxContactsPerThread

            // The banner appears only above the limit. A limit of 5 with 6 chips shows "Max
            // contacts exceeded" and "6/5".
            if (maxContactsPerThread != 0 && selectedContacts.size > maxContactsPerThread) {
                // display the error for contact capacity exceeded
                Row(
                    Modifier
                        .background(Color.Red)
                        .padding(8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "Max contacts exceeded",
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                    )
                    Text("${selectedContacts.size}/$maxContactsPerThread", color = Color.White)
                }
            }

            Spacer(modifier = Modifier.height(4.dp))
            // The focus callback feeds searchFocused in NewMessageScreenContent. The clearFocus
            // lambda is used by both the back arrow and the back press inside the field.
            SearchContactTextField(
                Modifier.padding(horizontal = 8.dp),
                searchText.value,
                {
                    searchText.value = it
                },
                {
                    setSearchFocused(it)
                },
                searchFocused,
                { focusManager.clearFocus() },
                KeyboardOptions(imeAction = ImeAction.Next),
            )

            // The filtered recipients and the current selection are handed to the list, which is
            // visible only while the search field has focus.
            AnimatedVisibility(visible = searchFocused, modifier = Modifier.weight(1f)) {
                SearchedContactsList(
                    selectedRecipientsList = newThreadViewModel.selectedRecipients,
                    searchedRecipients = recipients,
                    showContactDetails = showContactDetails,
                    showRoleDetails = showRoleDetails,
                    contactImageController = newThreadViewModel,
                    userContactId = newThreadViewModel.userContactId
                )
            }
            // Chips are hidden during search, so the results list gets the header's space.
            if (!searchFocused) {
                Spacer(modifier = Modifier.height(4.dp))
                // maxContacts comes from the same login configuration value as the banner, so the
                // banner and the counter always agree.
                SelectedContactsRows(
                    selectedContacts = selectedContacts,
                    toggleContactIdSelected = ContactIdToggle(newThreadViewModel),
                    toggleContactNameSelected = ContactNameToggle(newThreadViewModel),
                    toggleRoleSelected = RoleIdToggle(newThreadViewModel.selectedRecipients),
                    maxContacts = loginResult.value.configuration.maxContactsPerThread,
                    removeAllSelected = RemoveAllSelectedAction(newThreadViewModel))
            }
            // The subject is read from and written to the view model's state, so it outlives this
            // composable. The Next action can request focus on the message body because the
            // compose area is composed whenever search is not focused.
            OutlinedTextField(
                value = newThreadViewModel.subject.value,
                onValueChange = {
                    newThreadViewModel.subject.value = it
                },
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .fillMaxWidth(),
                label = {
                    Text(stringResource(R.string.Subject_label))
                },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(onNext = {
                    enterMessageFocusRequester.requestFocus()
                }),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    backgroundColor = MaterialTheme.colors.surface
                )
            )
            Spacer(modifier = Modifier.height(4.dp))
            if (!searchFocused)
                // Focus is cleared before the sheet opens, so the keyboard and any search focus
                // are dismissed first.
                NewMessageHeaderBottomRow(
                    {
                        focusManager.clearFocus()
                        openBottomSheet()
                    },
                    newThreadViewModel.threadType.value,
                    { newThreadViewModel.threadType.value = it })
        }
    }
}

// Shows the selected contacts in chunks inside a bounded list with a remove-all row below it.
@Composable
fun SelectedContactsRows(
    selectedContacts: List<SelectedContactWithName>,
    toggleContactIdSelected: (Int) -> Unit,
    toggleContactNameSelected: (String) -> Unit,
    toggleRoleSelected: (Int) -> Unit,
    maxContacts: Int,
    removeAllSelected: () -> Unit,
) {
    // The inner column is capped at 160dp and clipped to rounded corners. The LazyColumn's
    // weight(1f, fill = false) lets the list shrink to its content while scrolling once the chips
    // exceed that cap.
    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
        Column(
            modifier =
                Modifier.heightIn(
                    min = 0.dp,
                    max = 160.dp,
                )
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colors.surface)
                    .fillMaxWidth(),
        ) {
            // Chips are grouped into lazy items of 100 each. For example, 250 selected recipients
            // give 3 items holding 100, 100 and 50 chips.
            val chunkedContacts by derivedStateOf {
                selectedContacts.chunked(100)
            }
            LazyColumn(
                modifier = Modifier.weight(1f, fill = false),
                contentPadding =
                    if (selectedContacts
                            .isNotEmpty()
                    ) {
                        // Bottom padding is added only when there are chips. An empty selection
                        // gets zero padding, so the rounded box collapses to zero height.
                        PaddingValues(start = 4.dp, end = 4.dp, bottom = 8.dp)
                    } else {
                        PaddingValues(0.dp)
                    },
            ) {
                // SelectedContactsFlowItem returns a function. It is invoked right away with this
                // item scope and the chunk index.
                items(chunkedContacts.size) { index ->
                    SelectedContactsFlowItem(
                        chunkedContacts,
                        toggleContactIdSelected,
                        toggleContactNameSelected,
                        toggleRoleSelected,
                    )(this, index)
                }
            }
        }
        // The remove-all row and its counter exist only while something is selected.
        if (selectedContacts
                .isNotEmpty()
        ) {
            SelectedContactsRemoveAllRow(maxContacts, selectedContacts, removeAllSelected)
        }
    }
}

/**
 * A name chip. Tapping it toggles showX, which switches the chip to the primary colour and shows a
 * red close icon over its top-end corner. Tapping the icon calls toggleContactSelected.
 */
@Composable
fun ContactPill(toggleContactSelected: () -> Unit, name: String) {

    // The callback runs in a coroutine from this scope, which is cancelled when the chip leaves
    // composition.
    val coroutineScope = rememberCoroutineScope()

    // Each chip has its own showX flag, and the flag is lost if the chip leaves composition.
    var showX by remember { mutableStateOf(false) }

    // contentColorFor below picks the text colour that matches whichever background is active.
    val background = if (showX) MaterialTheme.colors.primary else MaterialTheme.colors.secondary

    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // The first padding sits outside the coloured circle and leaves room for the icon. The end
        // padding is only 8dp while the icon shows. The padding after clickable sits inside the
        // circle, so its 4dp are part of the tap target.
        Text(
            name,
            modifier = Modifier
                .padding(top = 8.dp, end = if (showX) 8.dp else 0.dp)
                .background(background, CircleShape)
                .sizeIn(minWidth = 60.dp)
                .clickable { showX = !showX }
                .padding(4.dp),
            textAlign = TextAlign.Center,
            color = contentColorFor(background),
        )
        if (showX) {
            // This source is remembered only while the icon is shown, so a new one is created each
            // time the icon reappears.
            val interactionSource = remember { MutableInteractionSource() }
            Icon(
                Icons.Default.Close,
                contentDescription = "Remove contact",
                modifier = Modifier
                    .background(Color.Red, CircleShape)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = ripple(bounded = false, radius = 8.dp),
                    ) { coroutineScope.launch { toggleContactSelected() } }
                    .align(Alignment.TopEnd),
                tint = Color.White,
            )
        }
    }
}

/**
 * Counter row for the selection. With a limit of 20, 21 selected shows a red pill with "!" and
 * "21/20", while 20 selected shows a plain "20/20". The button passes the remove-all request to
 * the caller.
 */
@Composable
fun SelectedContactsRemoveAllRow(
    maxContacts: Int,
    selectedContacts: List<SelectedContactWithName>,
    removeAllSelected: () -> Unit
) {
    // a limit of 0 means there is no limit
    val maxContactsExceeded by derivedStateOf {
        selectedContacts.size > maxContacts && maxContacts != 0
    }

    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {

        // button to remove all selected contacts
        Button(
            onClick = { removeAllSelected() },
            shape = CircleShape,
            content = { Icon(Icons.Default.Close, null) }
        )

        // Without a limit there is no counter, and the row holds only the button.
        if (maxContacts != 0) {
            // weight(1f) with wrapContentWidth(End) pushes the counter to the right edge. Because
            // background comes after wrapContentWidth, the red circle covers only the counter. The
            // padding after the background is inside it.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .wrapContentWidth(Alignment.End)
                    .then(
                        if (maxContactsExceeded) {
                            Modifier.background(
                                color = Color.Red,
                                shape = CircleShape
                            )
                        } else {
                            Modifier
                        }
                    )
                    .padding(4.dp)
            ) {
                if (maxContactsExceeded) {
                    Text(
                        text = "!",
                        color = Color.White,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = "${selectedContacts.count()}/$maxContacts",
                    color = if (maxContactsExceeded) {
                        Color.White
                    } else {
                        MaterialTheme.colors.onSurface
                    }
                )
            }
        }
    }
}

// Contact search field with a clear button, focus handling and back-press handling.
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
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // The back arrow and the BackHandler are composed only while the field has focus. At other
        // times back presses go to other handlers.
        if (searchFocused) {
            // A back press only clears focus, and onFocusEvent then reports false. The arrow
            // button below also reports false directly.
            BackHandler(true) {
                clearFocus()
            }
            IconButton(onClick = {
                clearFocus()
                changeSearchFocus(false)
            }) {
                Icon(Icons.Default.ArrowBackIosNew, "Cancel focus", tint = Color.Black)
            }
        }

        // The caller's modifier is applied before weight, so its horizontal padding sits inside
        // the row's share. The trailing icon empties the text but leaves focus unchanged.
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            label = { Text("Search") },
            modifier = modifier
                .weight(1f)
                .onFocusEvent { changeSearchFocus(it.isFocused) }
                .fillMaxWidth(),
            trailingIcon = {
                Icon(
                    imageVector = Icons.Default.Cancel,
                    contentDescription = "Clear search",
                    modifier =
                    Modifier.clickable {
                        onSearchTextChange("")
                    }
                )
            },
            keyboardOptions = keyboardOptions,
            colors = TextFieldDefaults.outlinedTextFieldColors(backgroundColor = MaterialTheme.colors.surface)
        )
    }
}

// A tappable row with a group-add icon and the "SELECT FROM / CONTACTS" labels.
@Composable
fun RowScope.OpenContactsRow(onClick: () -> Unit) {
    // Both this row and ReplyModeBox take weight(1f), so they split the bottom row equally.
    // clickable comes before padding, so the padded area is tappable too.
    Row(
        modifier = Modifier
            .clickable { onClick() }
            .fillMaxSize()
            .padding(8.dp)
            .weight(1f),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // padding comes before size, so the 36dp icon sits inside 8dp of padding. The
        // primary-coloured circle is therefore 52dp across.
        Icon(
            Icons.Default.GroupAdd,
            "Group add",
            Modifier
                .background(MaterialTheme.colors.primary, CircleShape)
                .padding(8.dp)
                .size(36.dp),
            MaterialTheme.colors.onPrimary
        )

        Spacer(modifier = Modifier.width(4.dp))

        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "SELECT FROM",
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                textAlign = TextAlign.Center
            )

            Text(
                "CONTACTS",
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                textAlign = TextAlign.Center
            )
        }
    }
}

// Reply-mode control of the new message screen:
// a clickable box holding a reply icon, a label, and a dropdown that lists the thread types.
@Composable
fun RowScope.ReplyModeBox(
    threadType: ThreadTypes,
    setThreadType: (ThreadTypes) -> Unit,
) {
    // Destructuring gives the current flag and its setter. The flag both opens the menu and closes
    // it again.
    val (replyModeFocused, setReplyModeFocused) = remember {
        mutableStateOf(false)
    }
    Box(
        modifier = Modifier.weight(1f)
    ) {
        // Tapping anywhere in the padded row toggles the menu.
        Row(
            modifier = Modifier
                .clickable { setReplyModeFocused(replyModeFocused.not()) }
                .fillMaxSize()
                .padding(8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                modifier = Modifier
                    .background(
                        color = MaterialTheme.colors.primary,
                        shape = CircleShape
                    )
                    .padding(8.dp)
                    .size(36.dp),
                tint = MaterialTheme.colors.onPrimary,
                imageVector = Icons.Default.Reply,
                contentDescription = "Reply mode"
            )
            Spacer(modifier = Modifier.width(4.dp))
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    color = MaterialTheme.colors.onSurface.copy(alpha = .5f),
                    text = "REPLY MODE",
                    textAlign = TextAlign.Center
                )
                Text(
                    text = threadType.text,
                    textAlign = TextAlign.Center
                )
                // Anchored inside the label column and shifted 16dp down. A focusable popup
                // reports outside taps and back presses through onDismissRequest, which closes it.
                DropdownMenu(
                    expanded = replyModeFocused,
                    onDismissRequest = { setReplyModeFocused(false) },
                    offset = DpOffset(0.dp, 16.dp),
                    properties = PopupProperties(focusable = true)
                ) {
                    // There is one item per enum constant, in declaration order. Choosing an item
                    // sets the type first and then closes the menu.
                    ThreadTypes.values().forEach { type ->
                        DropdownMenuItem(
                            onClick = {
                                setThreadType(type)
                                setReplyModeFocused(false)
                            }
                        ) {
                            Text(type.text)
                        }
                    }
                }
            }
        }
    }
}

/**
 * IntrinsicSize.Max makes the row as tall as its tallest half, so the divider's fillMaxHeight
 * spans the full row. The Box after it fills the header column's remaining height with the surface
 * colour.
 */
@Composable
fun ColumnScope.NewMessageHeaderBottomRow(
    openBottomSheet: () -> Unit,
    threadType: ThreadTypes,
    setThreadType: (ThreadTypes) -> Unit
) {
    Row(
        modifier = Modifier
            .height(IntrinsicSize.Max)
    )
    {
        OpenContactsRow { openBottomSheet() }

        // fillMaxHeight resolves against the intrinsic row height. Without that height the divider
        // would have no bounded height to fill.
        Divider(
            modifier = Modifier
                .fillMaxHeight()
                .padding(vertical = 4.dp)
                .width(1.dp)
        )

        // The current thread type and its setter pass straight through to the dropdown.
        ReplyModeBox(threadType, setThreadType)
    }

    // Fills the remaining height below the row with the surface colour.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.surface)
            .weight(1f)
    )
}
