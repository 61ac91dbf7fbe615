/*
 * Shows the contacts screen body as a pull-to-refresh list that holds either a flat list of search
 * results or contacts grouped under collapsible circle headers. ContactsColumn picks the view from
 * searchActive and passes the selection list, the image loader and the callbacks down to it. Both
 * views build their rows inside CircleList and draw each contact through ContactItem. Selection
 * lives in the caller's SnapshotStateList of contact ids, which is read here and changed through
 * toggleContactSelected or the circle's toggleSelectAllCircle. Tapping the logged-in user's own
 * row opens details instead of toggling selection.
 */
package com.tallera.secure68.screens.contacts

import com.tallera.secure68.composables.ContactRow
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.composables.msmCheckboxColors
import com.tallera.common.utils.cardSpacing
import com.tallera.secure68.models.Circle
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.responseClasses.MsmContact
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The swipe gesture calls refreshContacts, while the indicator follows the isRefreshing argument,
 * so the caller must set it back to false when loading ends or the label stays on screen.
 */
@Composable
fun ContactsColumn(
    contactsList: List<MsmContact>,
    isRefreshing: Boolean,
    refreshContacts: () -> Unit,
    circles: List<Circle>,
    selectedContactIds: SnapshotStateList<Int>,
    searchedContacts: List<MsmContact>,
    setImage: (editContact: Boolean, type: Int, id: Int, successFunction: (bitmap: Bitmap?) -> Unit) -> Job,
    loginResult: MutableStateFlow<LoginResult>,
    toggleContactSelected: (contactId: Int) -> Unit,
    userContactId: Int,
    searchActive: Boolean,
    showContactDetails: (Int) -> Unit
) {
    // Collecting the flow as state recomposes this function on each new LoginResult, so
    // allowDeviceToDevice is read again and the select-all rows appear or vanish to match.
    val loginResultState =
        loginResult.collectAsState()

    // The state is remembered across recompositions and takes its isRefreshing value from the
    // argument on each pass.
    val pullRefreshState = rememberSwipeRefreshState(isRefreshing = isRefreshing)
    SwipeRefresh(
        state = pullRefreshState,
        onRefresh = refreshContacts,
        indicator = { state, _ ->
            if (state.isRefreshing || state.isSwipeInProgress) {
                // This custom indicator replaces the default spinner with a text label, shown
                // while a refresh runs or while the user is still dragging; at any other time it
                // draws nothing.
                Text(text = "Update List", modifier = Modifier.padding(top = 12.dp))
            }
        },
    ) {
        // Search mode takes priority: while searchActive is true the circles are not drawn at all,
        // and searchedContacts are listed flat.
        if (searchActive) SearchView(
            searchContacts = searchedContacts,
            showContactDetails = { showContactDetails(it) },
            setImage = setImage,
            selectedContacts = selectedContactIds,
            userContactId = userContactId,
            toggleContactSelected = { toggleContactSelected(it) }
        )
        else CirclesView(
            contactsList = contactsList,
            circles = circles,
            deviceToDeviceAllowed = loginResultState.value.data.configuration.allowDeviceToDevice,
            showContactDetails = showContactDetails,
            selectedContactIds = selectedContactIds,
            userContactId = userContactId,
            toggleContactSelected = { contactId ->
                toggleContactSelected(contactId)
            },
            setImage = setImage
        )
    }
}

/**
 * This is the LazyColumn shell shared by both views. Each view supplies its own item-building
 * lambda, and the state is passed in so that CirclesView can read visible item positions for its
 * scroll.
 */
@Composable
fun CircleList(state: LazyListState, content: LazyListScope.() -> Unit) =
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.lightGraySurface)
            .padding(horizontal = cardSpacing),
        state = state,
        contentPadding = PaddingValues(bottom = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content
    )

@Composable
fun CirclesView(
    contactsList: List<MsmContact>,
    circles: List<Circle>,
    deviceToDeviceAllowed: Boolean,
    showContactDetails: (Int) -> Unit,
    selectedContactIds: SnapshotStateList<Int>,
    userContactId: Int,
    toggleContactSelected: (contactId: Int) -> Unit,
    setImage: (editContact: Boolean, type: Int, id: Int, successFunction: (bitmap: Bitmap?) -> Unit) -> Job,
) {
    // The header callback reads listState, and it needs the coroutine scope because scrollToItem
    // suspends while a click handler does not.
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    CircleList(state = listState) {
        // For each circle that has contacts, this emits a header and then, if the circle is open,
        // an optional select-all row and one row per contact id. A contact listed in several
        // circles gets a row in each of them.
        circles.forEachIndexed { index, circle ->
            // Circles without contacts are not shown
            if (circle.circleContactIds.isEmpty()) return@forEachIndexed
            // The header key is the circleId, which the scroll callback matches against the
            // visible item keys; LazyColumn rejects duplicate keys, so circleIds must be unique
            // across the list.
            item(key = circle.circleId) {
                CircleHeader(
                    circle = circle,
                    shaded = circle.containsAll(selectedContactIds),
                    scrollWhenClicked = {
                        coroutineScope.launch {
                            // This is read when the coroutine runs, after the click has already
                            // toggled visibility. If the header has scrolled out of view, the
                            // elvis return below skips the scroll.
                            val visibleItems = listState.layoutInfo.visibleItemsInfo
                            // Only scrolls forward: the list moves just when this circle's
                            // header row index is past the first visible item's index,
                            // so expanding a circle above the viewport never jumps upward.
                            val headerIndex = visibleItems.firstOrNull {
                                it.key == circle.circleId
                            }?.index ?: return@launch
                            // Example: header at index 7 with first visible item 3 calls
                            // scrollToItem(7), bringing the header to the top; if the header is
                            // itself the first visible item, nothing moves.
                            if (headerIndex > visibleItems.first().index) listState.scrollToItem(
                                headerIndex
                            )
                        }
                    }
                )
            }
            // A collapsed circle stops after its header, so none of its contacts become list
            // items.
            if (!circle.getCircleVisible()) return@forEachIndexed
            // The select-all row depends on the login configuration; its checkbox uses the same
            // containsAll result that shades the header.
            if (deviceToDeviceAllowed) {
                item {
                    CircleSelectAllRow(
                        toggleSelectAll = { circle.toggleSelectAllCircle(selectedContactIds) },
                        checked = circle.containsAll(selectedContactIds)
                    )
                }
            }
            // Keys are the circle id plus the position, for example circle 12 at position 0 gives
            // "12at0", so the same contact in two circles never shares a key.
            itemsIndexed(
                items = circle.circleContactIds,
                key = { index, _ -> "${circle.circleId}at$index" }
            ) { index, _ ->
                val contactID = circle.circleContactIds[index]
                // This is a linear search per row. An id with no matching contact emits nothing,
                // yet it is still counted in the header's total.
                val msmContact = contactsList.find {
                    it.contactId == contactID
                } ?: return@itemsIndexed
                // True when the id appears anywhere in the selected list.
                val isSelected = !selectedContactIds.none { contact ->
                    contact == contactID
                }

                ContactItem(
                    contact = msmContact,
                    loggedInContact = userContactId,
                    isSelected = isSelected,
                    setImage = setImage,
                    showContactDetails = showContactDetails,
                ) {
                    // The user's own row is shown as not selectable by ContactItem, so a tap on it
                    // opens details instead of toggling selection.
                    if (msmContact.contactId != userContactId) {
                        toggleContactSelected(msmContact.contactId)
                    } else {
                        showContactDetails(msmContact.contactId)
                    }
                }
            }
        }
    }
}

/**
 * The header is half transparent when shaded. When the circle is open, only the top corners are
 * rounded so the header joins the rows below it; when closed, all four corners are rounded.
 */
@Composable
fun CircleHeader(
    circle: Circle,
    shaded: Boolean,
    scrollWhenClicked: () -> Unit
) = Row(
    modifier = Modifier
        .background(
            color = if (shaded) MaterialTheme.colors.primary.copy(alpha = 0.5f) else MaterialTheme.colors.primary,
            shape = if (circle.getCircleVisible()) RoundedCornerShape(
                topStart = cardSpacing,
                topEnd = cardSpacing,
                bottomStart = 0.dp,
                bottomEnd = 0.dp
            ) else RoundedCornerShape(cardSpacing)
        )
        .fillMaxWidth()
        .clickable {
            // The order matters: visibility is toggled first and read afterwards, so the scroll
            // runs only when the circle opens, never when it closes.
            circle.toggleCircleVisible()
            if (circle.getCircleVisible()) scrollWhenClicked()
        }
        .padding(8.dp),
    verticalAlignment = Alignment.CenterVertically
) {
    // A weight of 1f gives the name all the leftover width, pushing the count and the icon to the
    // end of the row.
    val circleText = circle.name
    Text(
        text = circleText,
        color = MaterialTheme.colors.onPrimary,
        style = MaterialTheme.typography.h5,
        modifier = Modifier.weight(1f)
    )
    Spacer(modifier = Modifier.width(8.dp))
    // This is the size of the id list, so it includes ids that have no entry in contactsList and
    // any repeated ids.
    val contactCount = circle.circleContactIds.size
    Text(
        text = "($contactCount)",
        color = MaterialTheme.colors.onPrimary,
        style = MaterialTheme.typography.subtitle1
    )
    // The arrow points up while the circle is open and down while it is closed.
    val icon = if (circle.getCircleVisible()) Icons.Filled.ExpandLess
    else Icons.Filled.ExpandMore
    Icon(
        imageVector = icon,
        contentDescription = "Open/close group",
        modifier = Modifier.size(30.dp),
        tint = MaterialTheme.colors.onPrimary
    )
}

/**
 * Because onCheckedChange is null, the checkbox only displays its state; the whole row handles the
 * tap, so one press toggles selection exactly once.
 */
@Composable
fun CircleSelectAllRow(
    toggleSelectAll: () -> Unit,
    checked: Boolean
) = Surface(
    color = MaterialTheme.colors.surface,
    elevation = cardSpacing
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = toggleSelectAll)
            .padding(8.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Select all",
            style = MaterialTheme.typography.subtitle1
        )
        Spacer(modifier = Modifier.width(8.dp))
        Checkbox(
            checked = checked,
            onCheckedChange = null,
            colors = msmCheckboxColors()
        )
    }
}

/**
 * A flat list with a title item followed by contact rows, each drawn in the surface colour through
 * highlighted set to true. The list state is remembered here, so the scroll position lasts only as
 * long as search mode stays active.
 */
@Composable
fun SearchView(
    searchContacts: List<MsmContact>,
    showContactDetails: (Int) -> Unit,
    setImage: (editContact: Boolean, type: Int, id: Int, successFunction: (bitmap: Bitmap?) -> Unit) -> Job,
    selectedContacts: SnapshotStateList<Int>,
    userContactId: Int,
    toggleContactSelected: (contactId: Int) -> Unit
) = CircleList(state = rememberLazyListState()) {
    item {
        Text(
            text = "Search results",
            style = MaterialTheme.typography.h5,
            modifier = Modifier.padding(vertical = 6.dp)
        )
    }
    // No key is given, so rows are keyed by position and a new result list reuses rows by index.
    itemsIndexed(
        items = searchContacts
    ) { index, _ ->
        val contact = searchContacts[index]
        val isSelected = selectedContacts.any { it == contact.contactId }
        ContactItem(
            contact = contact,
            loggedInContact = userContactId,
            isSelected = isSelected,
            setImage = setImage,
            highlighted = true,
            showContactDetails = showContactDetails
        ) {
            // This follows the same rule as the circles view: another contact toggles selection,
            // while the user's own row opens details.
            if (contact.contactId != userContactId) toggleContactSelected(contact.contactId)
            else showContactDetails(contact.contactId)
        }
    }
}

/**
 * One contact row in the circles or search list; onClick runs for a tap on the row or the photo.
 */
@Composable
private fun ContactItem(
    contact: MsmContact,
    loggedInContact: Int,
    isSelected: Boolean,
    setImage: (editContact: Boolean, type: Int, id: Int, successFunction: (bitmap: Bitmap?) -> Unit) -> Job,
    highlighted: Boolean = false,
    showContactDetails: (Int) -> Unit,
    onClick: () -> Unit
) = ContactRow(
    contact = contact,
    showContactDetails = showContactDetails,
    setImage = setImage,
    checked = isSelected,
    selectable = contact.contactId != loggedInContact,
    toggleContactSelected = onClick,
    isLastItem = false,
    color = if (highlighted) MaterialTheme.colors.surface else null
)
