/*
 * Renders a contacts screen body that lists contacts and roles either grouped under collapsible
 * circle headers or, while search text is set, as one flat list filtered by name. ContactsColumn
 * reads the login result, contact list and role list from the controller, applies the optional
 * Contacts/Roles filter, and passes the merged list to CirclesView or SearchView inside a
 * pull-to-refresh container. Both views draw into CircleList, and both receive the callbacks for
 * showing contact details and for setting the role id that feeds RoleDetailsDialog. The filter
 * flags and that role id are remembered in ContactsColumn, while each circle's open or closed
 * state is stored on its Circle and flipped by CircleHeader.
 */
package com.tallera.secure70.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.composables.msmCheckboxColors
import com.tallera.common.utils.cardSpacing
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.controllers.ContactsColumnController
import com.tallera.secure70.models.Circle
import com.tallera.secure70.models.Recipient
import com.tallera.secure70.models.SelectedRecipientsList
import com.tallera.secure70.networking.resultClasses.ListContact
import com.tallera.secure70.networking.resultClasses.Role
import com.tallera.secure70.screens.roleDetails.RoleDetailsDialog
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.launch

/**
 * Top-level entry: circles gives the grouping, searchText picks between the grouped and flat
 * views, and every other list, flag and callback target comes from the controller.
 */
@Composable
fun ContactsColumn(
    circles: List<Circle>,
    searchText: String,
    showContactDetails: (Int) -> Unit,
    controller: ContactsColumnController,
) {
    val loginResultState by controller.loginResult.collectAsState()
    // The logged-in user's contact id is passed unchanged to every row builder below.
    val userContactId = loginResultState.value.contactId

    val (contactsFilterSelected, setContactsFilter) = remember { mutableStateOf(false) }
    val (rolesFilterSelected, setRolesFilter) = remember { mutableStateOf(false) }
    // A list is hidden only when the other filter alone is selected
    val contacts =
        if (contactsFilterSelected || !rolesFilterSelected)
            controller.contactsList.collectAsState().value
        else listOf()
    // Example: with only Contacts selected, contacts is the collected list and roles is empty.
    // With both selected, or neither, both lists are kept.
    val roles =
        if (rolesFilterSelected || !contactsFilterSelected)
            controller.rolesList.collectAsState().value
        else listOf()
    val recipientList = contacts + roles
    // Case-insensitive substring match, so "ann" matches "Joanne". The result is used only by
    // SearchView, because CirclesView receives the unfiltered recipientList.
    val searchedRecipients = recipientList.filter { it.name.contains(searchText, true) }
    val isRefreshing = controller.isRefreshing
    // Holds the role id set by the row callbacks. The dismiss lambda given to RoleDetailsDialog
    // resets it to null.
    val showRoleDetailsState = remember { mutableStateOf<Int?>(null) }
    RoleDetailsDialog(
        showRoleDetailsState.value,
        { showRoleDetailsState.value = null },
        controller,
        showContactDetails,
    )
    // Without allowRoles the filter row is not shown, both flags stay false, and both lists are
    // always merged.
    if (loginResultState.configuration.allowRoles) {
        ContactFilterRow(
            contactsFilterSelected,
            setContactsFilter,
            rolesFilterSelected,
            setRolesFilter,
        )
    }
    // The indicator follows isRefreshing.value, which is read on every recomposition. Pulling down
    // calls controller.refreshContacts().
    SwipeRefresh(
        state = rememberSwipeRefreshState(
            isRefreshing = isRefreshing.value,
        ),
        onRefresh = { controller.refreshContacts() },
        indicator = { state, trigger ->
            SwipeRefreshIndicator(
                state = state,
                refreshTriggerDistance = trigger,
                contentColor = MaterialTheme.colors.primary,
            )
        },
    ) {
        // Any non-empty search replaces the circle grouping with one flat list of matches.
        if (searchText.isNotEmpty()) {
            SearchView(
                searchedRecipients,
                showContactDetails,
                { showRoleDetailsState.value = it },
                controller,
                controller.selectedRecipients,
                userContactId,
            )
        } else {
            CirclesView(
                recipientList,
                circles,
                loginResultState.configuration.allowDeviceToDevice,
                showContactDetails,
                { showRoleDetailsState.value = it },
                controller.selectedRecipients,
                userContactId,
                contactImageController = controller,
            )
        }
    }
}

/**
 * Shared scrolling container for both views. The caller owns the LazyListState, so CirclesView can
 * scroll it programmatically.
 */
@Composable
fun CircleList(
    state: LazyListState,
    content: LazyListScope.() -> Unit,
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.lightGraySurface)
            .padding(horizontal = cardSpacing),
        contentPadding = PaddingValues(bottom = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        state = state,
        content = content,
    )

}


/**
 * Emits each non-empty circle as a header, then, when the circle is open, an optional select-all
 * row and one row per recipient. The number of emitted items is counted so header positions are
 * known for scrolling.
 */
@Composable
fun CirclesView(
    recipientList: List<Recipient>,
    circles: List<Circle>,
    deviceToDeviceAllowed: Boolean,
    showContactDetails: (Int) -> Unit,
    showRoleDetails: (Int) -> Unit,
    selectedRecipients: SelectedRecipientsList,
    userContactId: Int,
    contactImageController: ContactImageController,
) {
    val state = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    CircleList(state) {
        // Item index of each circle's header, filled in while the items are built
        val headerIndices = IntArray(circles.size)
        // Example: circle A has 3 recipients, is open, and device-to-device is allowed. Its header
        // is item 0, select-all is item 1, its rows are items 2 to 4, and the next header is item
        // 5. A closed circle adds only 1 item, and a circle with no matching recipients adds none.
        var itemCount = 0
        circles.forEachIndexed { index, circleData ->
            headerIndices[index] = itemCount
            // A recipient belongs to the circle if its contactId or roleId is listed on the
            // circle, so one recipient can appear under several circles.
            val contacts = recipientList.filter {
                it is ListContact &&
                        circleData.circleContactIds.contains(it.contactId)
            }
            val roles = recipientList.filter {
                it is Role &&
                        circleData.circleRoleIds.contains(it.roleId)
            }
            // Contacts and roles are merged and sorted by name in plain String order.
            val detailsToShow = (contacts + roles).sortedBy { it.name }
            if (detailsToShow.isNotEmpty()) {
                // Keyed by circleId so the header keeps its identity while circles above it open
                // and close.
                item(key = circleData.circleId) {
                    CircleHeader(
                        circleData,
                        false,
                        {
                            // A header tap scrolls only when device-to-device is allowed.
                            // Open/close toggling happens inside CircleHeader either way.
                            if (deviceToDeviceAllowed) {
                                coroutineScope.launch {
                                    // Scrolls to the circle after the one tapped and wraps to 0
                                    // after the last. With 3 circles, tapping index 0 targets 1
                                    // and tapping index 2 targets 0. The position in circles is
                                    // mapped to the item index of that circle's header.
                                    var scrollIndex: Int = index
                                    if (circles.size > scrollIndex + 1) scrollIndex++
                                    else scrollIndex = 0
                                    state.animateScrollToItem(headerIndices[scrollIndex])
                                }
                            }
                        },
                    )
                }
                itemCount++
                if (circleData.getCircleVisible()) {
                    if (deviceToDeviceAllowed) {
                        // The select-all item is emitted only when device-to-device is allowed,
                        // and itemCount is advanced in the same branch so later header indices
                        // stay aligned.
                        item() {
                            with(CircleSelectAllItem(circleData, selectedRecipients)) { Content() }
                        }
                        itemCount++
                    }

                    val circleRecipients = detailsToShow.toMutableList()
                    // The row builder is created once per circle from a mutable copy of the sorted
                    // list, and itemsIndexed then draws row itemIndex through it.
                    val rows = RecipientItemContent(
                        circleRecipients, showContactDetails, showRoleDetails, contactImageController,
                        selectedRecipients, userContactId, circleRecipients,
                    )
                    itemsIndexed(
                        detailsToShow,
                        key = { itemIndex, _ -> "${circleData.circleId}-$itemIndex" },
                    ) { itemIndex, _ -> with(rows) { Content(itemIndex) } }
                    itemCount += detailsToShow.size
                }
            }
        }
    }
}

/**
 * shaded draws the background at half alpha. Every call in this file passes false.
 */
@Composable
fun CircleHeader(
    circle: Circle,
    shaded: Boolean,
    scrollWhenClicked: () -> Unit,
) {
    Row(
        modifier = Modifier
            .background(
                if (shaded)
                    MaterialTheme.colors.primary.copy(alpha = .5f)
                else
                    MaterialTheme.colors.primary,
                if (circle.getCircleVisible())
                    RoundedCornerShape(topStart = cardSpacing, topEnd = cardSpacing)
                else
                    RoundedCornerShape(cardSpacing),
            )
            .fillMaxWidth()
            .clickable {
                // Visibility is flipped first, so scrollWhenClicked runs only when the tap opens
                // the circle, not when it closes it.
                circle.toggleCircleVisible()
                if (circle.getCircleVisible()) scrollWhenClicked.invoke()
            }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            circle.name,
            Modifier.weight(1f),
            color = MaterialTheme.colors.onPrimary,
            style = MaterialTheme.typography.h5
        )
        Spacer(Modifier.width(8.dp))
        // Shows circle.size, which is not tied to the filtered number of rows drawn under the
        // header.
        Text(
            "(${circle.size})",
            color = MaterialTheme.colors.onPrimary,
            style = MaterialTheme.typography.subtitle1
        )
        Icon(
            if (circle.getCircleVisible()) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            "Open/close group",
            Modifier.size(30.dp),
            MaterialTheme.colors.onPrimary
        )
    }
}

/**
 * toggleSelectAll and checked come from the caller. The row does not track selection itself.
 */
@Composable
fun CircleSelectAllRow(toggleSelectAll: () -> Unit, checked: Boolean) {
    Surface(
        color = MaterialTheme.colors.surface,
        elevation = cardSpacing,
        content = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = toggleSelectAll)
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End
            ) {
                Text("Select all", style = MaterialTheme.typography.subtitle1)
                Spacer(modifier = Modifier.width(8.dp))
                // onCheckedChange is null, so the checkbox only displays the state. Taps anywhere
                // on the row go to the Row's clickable.
                Checkbox(
                    checked = checked,
                    onCheckedChange = null,
                    colors = msmCheckboxColors(),
                )
            }
        })
}

/**
 * Draws the search matches without circle headers or select-all rows, using the same row callbacks
 * as CirclesView.
 */
@Composable
fun SearchView(
    searchedRecipients: List<Recipient>,
    showContactDetails: (Int) -> Unit,
    showRoleDetails: (Int) -> Unit,
    contactImageController: ContactImageController,
    selectedRecipients: SelectedRecipientsList,
    userContactId: Int,
) {
    val rows = IndexedItemContent(
        searchedRecipients, showContactDetails, showRoleDetails, contactImageController,
        selectedRecipients, userContactId, searchedRecipients,
    )
    CircleList(rememberLazyListState()) {
        // A leading 8dp spacer item separates the first result from the top edge.
        item() {
            Spacer(Modifier.height(8.dp))
        }
        // Keys are list positions, so a changed search result reuses keys for different
        // recipients.
        itemsIndexed(
            searchedRecipients,
            key = { index, _ -> index },
        ) { index, _ -> rows(this, index) }
    }
}


/**
 * Each button flips only its own flag, and the flags are combined back in ContactsColumn.
 */
@Composable
fun ContactFilterRow(
    contactsFilterSelected: Boolean,
    setContactsFilter: (Boolean) -> Unit,
    rolesFilterSelected: Boolean,
    setRolesFilter: (Boolean) -> Unit,
) {

    Row(
        modifier = Modifier
            .fillMaxWidth(),
    ) {
        Spacer(Modifier.width(8.dp))
        ContactFilterButton(
            "Contacts",
            contactsFilterSelected,
            { setContactsFilter(!contactsFilterSelected) },
        )
        Spacer(Modifier.width(8.dp))
        ContactFilterButton(
            "Roles",
            rolesFilterSelected,
            { setRolesFilter(!rolesFilterSelected) },
        )
        Spacer(Modifier.width(8.dp))
    }
}

/**
 * Declared on RowScope so weight(1f) can split the row width equally between the two buttons.
 */
@Composable
fun RowScope.ContactFilterButton(
    text: String,
    value: Boolean,
    onClick: () -> Unit,
) {
    Button(
        modifier = Modifier.weight(1f),
        onClick = onClick,
        enabled = true,
        elevation = null,
        border = BorderStroke(1.dp, MaterialTheme.colors.primary),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = if (value) MaterialTheme.colors.primary else Color.Transparent,
            contentColor = if (value) MaterialTheme.colors.onPrimary else MaterialTheme.colors.onBackground
        ),
    ) {
        Text(
            text,
        )
    }
}
