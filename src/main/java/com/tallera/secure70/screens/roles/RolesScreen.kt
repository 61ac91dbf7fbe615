/*
 * Builds the Compose UI for browsing roles: a scaffold with a collapsible area above a roles card,
 * and a roles card that switches between a title header and a search field over a swipe-to-refresh
 * list. RolesScreen owns the searchActive flag and hands RolesCard a setter; RolesCard owns the
 * search text and passes it to RolesListItems, which filters and sorts viewModel.rolesList into
 * RoleDropdown wrappers. Each RoleHeader toggles its dropdown and asks the view model for that
 * role's contacts when it opens. Tapping a role icon toggles the role in
 * viewModel.selectedRecipients, which drives both the header overlay and whether the floating
 * button to a new message is shown.
 */
package com.tallera.secure70.screens.roles

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.ripple
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.MsmCard
import com.tallera.common.composables.BoxOverlay
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.utils.cardSpacing
import com.tallera.secure70.composables.RoleIcon
import com.tallera.secure70.composables.THREAD_CIRCLE_SIZE
import com.tallera.secure70.models.RoleDropdown
import com.tallera.secure70.networking.resultClasses.Role
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState

/**
 * Top-level screen; lays out the app bar, the optional floating button and a column whose upper
 * content hides while searching.
 */
@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Composable
fun RolesScreen(
    viewModel: RolesViewModel,
    openDrawer: () -> Unit,
    showContactDetails: (id: Int) -> Unit,
    navigateToNewMessage: () -> Unit
) {
    // Held here rather than in RolesCard so that both the upper content and the card's header
    // react to the same flag; RolesCard changes it only through the setter lambda.
    var searchActive by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { RolesScreenTitle() },
                navigationIcon = { RolesScreenNavIcon(openDrawer = openDrawer)() },
            )
        },
        floatingActionButton = {
            if (viewModel.selectedRecipients.isNotEmpty()) {
                // Only composed while at least one recipient is selected, so the button disappears
                // as soon as the last role is deselected.
                FloatingActionButton(onClick = navigateToNewMessage) {
                    RolesScreenFabIcon()
                }
            }
        },
        backgroundColor = MaterialTheme.colors.lightGraySurface
    ) {
        Column(Modifier.fillMaxSize().padding(it)) {
            // Uses the default enter and exit animations; the content collapses whenever the
            // search field opens and returns when it closes.
            AnimatedVisibility(visible = !searchActive) {
                RolesScreenMyRolesContent(viewModel = viewModel)(this)
            }

            // Receives the current flag and a setter, so search state flows down and changes flow
            // back up to this screen.
            RolesCard(
                viewModel = viewModel,
                showContactDetails = showContactDetails,
                searchActive = searchActive,
                setSearchActive = { searchActive = it }
            )
        }
    }
}

/**
 * Card with a tappable header row that expands or collapses its content, starting expanded.
 */
@ExperimentalAnimationApi
@Composable
fun MyRolesCard(viewModel: RolesViewModel) {
    // Remembered per composition, so the card reopens expanded if it leaves and re-enters
    // composition.
    var showMyRoles by remember { mutableStateOf(true) }

    MsmCard {
        Row(
            modifier = Modifier.clickable { showMyRoles = !showMyRoles },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier
                    .weight(1f)
                    .padding(8.dp)
                    .fillMaxWidth(),
                text = "My Roles",
                style = MaterialTheme.typography.h4
            )
            // The arrow reflects the current state: ExpandLess while open, ExpandMore while
            // closed.
            Icon(
                imageVector = if (showMyRoles) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = "Open/close",
                modifier = Modifier.size(30.dp)
            )
        }

        AnimatedVisibility(
            visible = showMyRoles,
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            MyRolesCardContent(viewModel)(this)
        }
    }
}

@Composable
fun UserRoleRow(role: Role) {
    // Shows only the role name, aligned to the top of the row.
    Row(
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = role.roleName
        )
    }
}

@ExperimentalMaterialApi
@Composable
fun RolesCard(
    viewModel: RolesViewModel,
    showContactDetails: (id: Int) -> Unit,
    searchActive: Boolean,
    setSearchActive: (active: Boolean) -> Unit,
) {
    // Search text is local to this card; both ways of leaving search reset it to empty, so
    // reopening search starts with a blank field.
    var searchText by remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }

    Surface(
        modifier = Modifier.padding(cardSpacing),
        shape = RoundedCornerShape(cardSpacing),
        elevation = cardSpacing,
    ) {
        Column {
            Row(
                modifier = Modifier.padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (searchActive) {
                    // Keyed on Unit inside the branch, so it runs each time the search branch
                    // enters composition, giving the text field focus on every opening.
                    LaunchedEffect(Unit) {
                        focusRequester.requestFocus()
                    }

                    // Registered only while search is active, so the system back gesture closes
                    // the search first instead of leaving the screen.
                    BackHandler {
                        setSearchActive(false)
                        searchText = ""
                    }

                    // Does the same two steps as the back handler, keeping both exit paths
                    // consistent.
                    IconButton(
                        onClick = {
                            setSearchActive(false)
                            searchText = ""
                        }
                    ) {
                        RolesScreenBackIcon()
                    }

                    OutlinedTextField(
                        value = searchText,
                        onValueChange = { searchText = it },
                        modifier = Modifier
                            .focusRequester(focusRequester)
                            .weight(1f),
                        label = { RolesScreenTextFieldLabel() },
                        trailingIcon = {
                            RolesCardTrailingIcon(
                                searchText = searchText,
                                setSearchText = { searchText = it }
                            )
                        }
                    )
                } else {
                    Text(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        text = "Roles",
                        style = MaterialTheme.typography.h4,
                    )
                    // Tapping the icon only flips the shared flag; the branch above then composes
                    // the search field and requests focus.
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = "Search",
                        modifier = Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = ripple(radius = 24.dp)
                        ) {
                            setSearchActive(true)
                        }
                    )
                }
            }
            Divider()

            // Decides between the list and the empty message from the whole roles list, not the
            // filtered one, so a search with no matches shows an empty list rather than this
            // message.
            if (viewModel.rolesList.collectAsState().value.isNotEmpty()) {
                RolesListItems(
                    searchText = searchText,
                    viewModel = viewModel,
                    showContactDetails = showContactDetails
                )
            } else {
                Text(
                    modifier = Modifier
                        .padding(4.dp)
                        .alpha(0.6f)
                        .fillMaxWidth(),
                    text = "There are currently no roles in this group",
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Composable
fun RolesListItems(
    searchText: String,
    viewModel: RolesViewModel,
    showContactDetails: (id: Int) -> Unit
) {
    val rolesList by viewModel.rolesList.collectAsState()
    // Recomputed only when the roles list or search text changes. Example: roles "beta", "Alpha",
    // "alphabet" with search "AL" keep "Alpha" and "alphabet", sorted by lowercase name. An empty
    // search matches every role. New RoleDropdown objects are built on each recomputation, so
    // state kept in the previous objects does not carry over.
    val filteredRolesList = remember(rolesList, searchText) {
        rolesList
            .filter { role ->
                role.roleName.contains(searchText, ignoreCase = true)
            }
            .map { role ->
                RoleDropdown(role)
            }
            .sortedWith(compareBy { roleDropdown ->
                roleDropdown.role.roleName.lowercase()
            })
    }
    // Set true when the user pulls and cleared only by the callback passed to refreshRoles, so the
    // indicator stays until that callback runs.
    var isRefreshing by remember { mutableStateOf(false) }

    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing),
        onRefresh = {
            isRefreshing = true
            viewModel.refreshRoles { isRefreshing = false }
        },
        indicator = { state, trigger -> SwipeRefreshIndicator(state, trigger) }
    ) {
        // Items come from RolesListItemsContent, built from the filtered and sorted list rather
        // than the raw view model list.
        LazyColumn(
            content = RolesListItemsContent(
                rolesList = filteredRolesList,
                viewModel = viewModel,
                showContactDetails = showContactDetails,
            )
        )
    }
}

/**
 * Row for one role: selection icon, name and expand arrow, with an overlay drawn on top when the
 * role is selected.
 */
@ExperimentalAnimationApi
@ExperimentalMaterialApi
@Composable
fun RoleHeader(
    role: RoleDropdown,
    viewModel: RolesViewModel
) {
    Box {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Toggles first and then reads the new state, so contacts are requested only
                    // when the row opens; collapsing makes no request.
                    role.toggleExpanded()
                    if (role.getIsExpanded()) {
                        // The role id selects which contacts are fetched, and the setter built
                        // from this dropdown is what receives the result.
                        viewModel.getContactsForRole(role.role.roleId, RoleContactIdsSetter(role))
                    }
                }
                .padding(
                    start = 8.dp,
                    top = 8.dp,
                    end = 4.dp,
                    bottom = 8.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Selection is read from selectedRecipients and changed through toggleRoleSelected, so
            // the icon state always follows the view model.
            RoleIcon(size = THREAD_CIRCLE_SIZE,
                selected = viewModel.selectedRecipients.containsRole(role.role),
                onClick = { viewModel.toggleRoleSelected(role.role) })
            Spacer(Modifier.width(8.dp))
            Text(role.role.roleName, modifier = Modifier.weight(1f))
            Icon(
                imageVector = if (role.getIsExpanded()) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = "Open/close",
                modifier = Modifier.size(32.dp)
            )
        }
        // Uses the same containsRole check as the icon, so the overlay and the selected icon
        // appear and clear together.
        BoxOverlay(enabled = viewModel.selectedRecipients.containsRole(role.role))
    }
}
