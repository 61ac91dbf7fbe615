/*
 * Shows the contacts screen as a pull-to-refresh list that either groups contacts by circle or
 * lists search results. ContactsColumn reads the login configuration and picks the view from
 * searchActive. Both views build on CircleList's shared LazyColumn. In the circle view, each
 * non-empty circle adds a header item and, when expanded, an optional select-all item and one row
 * per contact id. Selection lives in the caller's SnapshotStateList and is changed only through
 * the toggle callbacks passed down.
 */
package com.tallera.secure67.screens.contacts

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.composables.msmCheckboxColors
import com.tallera.common.utils.cardSpacing
import com.tallera.secure67.models.Circle
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.networking.responseClasses.MsmContact
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun ContactsColumn(
    contactsList: List<MsmContact>,
    isRefreshing: Boolean,
    refreshContacts: () -> Unit,
    circles: List<Circle>,
    selectedContactIds: SnapshotStateList<Int>,
    searchedContacts: List<MsmContact>,
    setImage: (isAllMember: Boolean, id: Int, tn: Int, cb: (Bitmap?) -> Unit) -> Job,
    loginResult: MutableStateFlow<LoginResult>,
    toggleContactSelected: (Int) -> Unit,
    userContactId: Int,
    searchActive: Boolean,
    showContactDetails: (Int) -> Unit,
) {
    // Collecting the flow as state recomposes this screen on each new login result, so the
    // allowDeviceToDevice flag read below stays current.
    val loginData by loginResult.collectAsState()
    // The refresh state is rebuilt from isRefreshing on every recomposition, so the spinner stops
    // only once the caller passes false after refreshContacts finishes.
    val r = rememberSwipeRefreshState(isRefreshing)
    // Pulling down calls refreshContacts directly; the indicator lambda just forwards the default
    // swipe state and trigger distance.
    SwipeRefresh(
        state = r,
        onRefresh = refreshContacts,
        indicator = { s, trigger ->
            SwipeRefreshIndicator(s, trigger)
        }
    ) {
        // Only one branch is composed at a time, so the circles list and its scroll state leave
        // composition while a search is shown.
        if (searchActive) {
            // make a different column for when search is active
            SearchView(
                searchedContacts,
                showContactDetails,
                setImage,
                selectedContactIds,
                userContactId,
                toggleContactSelected
            )
        } else {
            // The device-to-device flag decides whether each expanded circle gets a select-all
            // item.
            CirclesView(
                contactsList,
                circles,
                loginData.data.configuration.allowDeviceToDevice,
                showContactDetails,
                selectedContactIds,
                userContactId,
                toggleContactSelected,
                setImage
            )
        }
    }
}

/**
 * Both the circle view and the search view share this LazyColumn, so changes to padding or
 * background here affect both.
 */
@Composable
fun CircleList(
    state: LazyListState,
    content: LazyListScope.() -> Unit
) {
    // The 8dp bottom content padding keeps the last card off the screen edge; vertical padding
    // stays zero so headers reach the top.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.lightGraySurface)
            .padding(horizontal = cardSpacing, vertical = 0.dp),
        state = state,
        contentPadding = PaddingValues(bottom = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content
    )
}

@Composable
fun CirclesView(
    contactsList: List<MsmContact>,
    circles: List<Circle>,
    deviceToDeviceAllowed: Boolean,
    showContactDetails: (Int) -> Unit,
    selectedContactIds: SnapshotStateList<Int>,
    userContactId: Int,
    toggleContactSelected: (Int) -> Unit,
    setImage: (isAllMember: Boolean, id: Int, tn: Int, cb: (Bitmap?) -> Unit) -> Job,
) {
    // This list state is handed to every circle header item along with the full circles list and
    // an index, giving those items access to this list's scroll position.
    val listState = rememberLazyListState()
    // Coroutines launched from this scope are cancelled when CirclesView leaves composition, for
    // example when search becomes active.
    val coroutineScope = rememberCoroutineScope()
    CircleList(listState) {
        // The index counts every circle, including empty ones that produce no item, so it is a
        // position in circles, not a lazy list item index.
        circles.forEachIndexed { index, circle ->
            // only list circle if not empty
            if (circle.circleContactIds.isNotEmpty()) {
                // Keying headers by circleId keeps their identity while rows above open or close;
                // circleIds must be unique, because LazyColumn rejects duplicate keys.
                item(key = circle.circleId) {
                    CirclesViewItem(
                        circle,
                        selectedContactIds,
                        deviceToDeviceAllowed,
                        coroutineScope,
                        circles,
                        index,
                        listState
                    )
                }
                // only show contacts if circle expanded
                if (circle.getCircleVisible()) {
                    // device to device first
                    if (deviceToDeviceAllowed) {
                        // For an expanded circle of 3 contacts with device-to-device allowed, this
                        // gives 1 header, 1 select-all and 3 contact items, 5 in all; collapsed,
                        // only the header.
                        item {
                            CircleSelectAllItem(circle, selectedContactIds)
                        }
                    }
                    // then individual contacts
                    itemsIndexed(
                        circle.circleContactIds,
                        key = { i, id -> CircleKeyLambda(circle)(i, id) }
                    ) { i, id ->
                        ContactsItemsContent(
                            i,
                            circle.circleContactIds,
                            contactsList,
                            showContactDetails,
                            setImage,
                            selectedContactIds,
                            userContactId,
                            toggleContactSelected,
                            circle.circleContactIds
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun CircleHeader(circle: Circle, shaded: Boolean, scrollWhenClicked: () -> Unit) {
    // Shading keeps the primary color at half alpha rather than swapping to another color.
    val backgroundColor = if (shaded) MaterialTheme.colors.primary.copy(alpha = 0.5f)
    else MaterialTheme.colors.primary
    // An open circle rounds only its top corners so the header joins the rows below it; a closed
    // one is a fully rounded card.
    val shape = if (circle.getCircleVisible())
        RoundedCornerShape(cardSpacing, cardSpacing, 0.dp, 0.dp)
    else RoundedCornerShape(cardSpacing, cardSpacing, cardSpacing, cardSpacing)
    Row(
        modifier = Modifier
            .background(backgroundColor, shape)
            .fillMaxWidth()
            .clickable {
                // Visibility is read again after toggling, so the check below sees the new state.
                circle.toggleCircleVisible()
                // only when opening the circle
                if (circle.getCircleVisible()) {
                    // The scroll callback runs only when the circle opens, never when it closes.
                    scrollWhenClicked()
                }
            }
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = circle.name,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.h5,
            color = MaterialTheme.colors.onPrimary
        )
        Spacer(Modifier.width(8.dp))
        // Shows the number of ids in the circle, for example "(3)", whether or not the circle is
        // expanded.
        Text(
            text = "(${circle.circleContactIds.size})",
            style = MaterialTheme.typography.subtitle1,
            color = MaterialTheme.colors.onPrimary
        )
        // The arrow points up while the circle is open and down while it is closed, matching the
        // shape chosen above.
        Icon(
            imageVector =
            if (circle.getCircleVisible()) Icons.Filled.ExpandLess
            else Icons.Filled.ExpandMore,
            contentDescription = "Open/close group",
            modifier = Modifier.size(30.dp),
            tint = MaterialTheme.colors.onPrimary
        )
    }
}

/**
 * The whole row is the click target, and checked only reflects the value the caller passes in.
 */
@Composable
fun CircleSelectAllRow(
    toggleSelectAll: () -> Unit,
    checked: Boolean
) {
    // Elevation reuses the card spacing value, which sets the row's shadow depth.
    Surface(
        color = MaterialTheme.colors.surface,
        elevation = cardSpacing
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = toggleSelectAll)
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End
        ) {
            Text(
                text = "Select all",
                style = MaterialTheme.typography.subtitle1
            )
            Spacer(Modifier.width(8.dp))
            // With onCheckedChange null the checkbox handles no clicks itself, so taps fall
            // through to the row's toggleSelectAll.
            Checkbox(
                checked = checked,
                onCheckedChange = null,
                colors = msmCheckboxColors()
            )
        }
    }
}

// region search view composables

@Composable
fun SearchView(
    searchContacts: List<MsmContact>,
    showContactDetails: (Int) -> Unit,
    setImage: (isAllMember: Boolean, id: Int, tn: Int, cb: (Bitmap?) -> Unit) -> Job,
    selectedContacts: SnapshotStateList<Int>,
    userContactId: Int,
    toggleContactSelected: (Int) -> Unit
) =
    // remove circles and show search results in their place
    CircleList(rememberLazyListState()) {
        // add header for styling
        item {
            // The header is a plain first item, so it scrolls away with the results.
            SearchHeader()
        }
        // add card for each contact that matches
        itemsIndexed(searchContacts) { i, contact ->
            ContactSearchItem(
                searchContacts,
                showContactDetails,
                setImage,
                selectedContacts,
                userContactId,
                toggleContactSelected,
                searchContacts
            )(this, i)
        }
    }

/**
 * Private because only SearchView places this title above the results.
 */
@Composable
private fun SearchHeader() {
    Text(
        text = "Search results",
        style = MaterialTheme.typography.h5,
        modifier = Modifier.padding(vertical = 6.dp)
    )
}

// endregion search view composables
