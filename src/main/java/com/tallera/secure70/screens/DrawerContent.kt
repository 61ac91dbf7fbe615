/*
 * Builds the navigation drawer's contents: a header with the user's photo, availability, roles and
 * an optional logout button, then cards for pages, account groups and settings. DrawerContent
 * collects the view model's login result once and passes that State to its children, so each child
 * reads the current value when it composes. Every clickable row calls closeDrawer before it asks
 * releaseViewModel.actions to navigate. selectedDrawerRow is compared with MainScreens routes to
 * decide which row gets its overlay, and configuration flags in the login result decide which
 * optional page rows appear at all.
 */
package com.tallera.secure70.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow

import com.tallera.common.composables.BoxOverlay
import com.tallera.common.composables.MsmCard
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.utils.cardSpacing
import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.composables.AvailableIndicator
import com.tallera.secure70.composables.ContactPhotoOrLetter
import androidx.compose.ui.platform.LocalContext
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.simpleComposeNavigation.SimpleNavRoute

/**
 * Stacks the four drawer sections top to bottom with 16dp gaps, inside a scrollable column so a
 * long drawer can scroll.
 */
@Composable
fun DrawerContent(
    releaseViewModel: ReleaseViewModel,
    selectedDrawerRow: SimpleNavRoute<*>,
    closeDrawer: () -> Unit
) {
    // The State object is passed down rather than its value, so children read .value themselves
    // and recompose when the login result changes.
    val loginResultState = releaseViewModel.loginResult.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.lightGraySurface)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LoginInfoHeader(loginResultState, releaseViewModel, closeDrawer)
        Spacer(modifier = Modifier.height(16.dp))
        PagesCard(loginResultState, releaseViewModel, selectedDrawerRow, closeDrawer)
        Spacer(modifier = Modifier.height(16.dp))
        GroupsCardSection(releaseViewModel, closeDrawer)
        Spacer(modifier = Modifier.height(16.dp))
        SettingsCard(closeDrawer, releaseViewModel, selectedDrawerRow)
        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * Header laid out as two equal-width columns: photo and availability on the left, roles and the
 * optional logout button on the right.
 */
@Composable
fun LoginInfoHeader(
    loginResultState: State<LoginResult>,
    releaseViewModel: ReleaseViewModel,
    closeDrawer: () -> Unit
) {
    Surface(
        shape = RoundedCornerShape(bottomEnd = 24.dp),
        elevation = 4.dp
    ) {
        Row(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .height(IntrinsicSize.Max)
                .fillMaxWidth()
                .padding(20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                // Tapping the photo closes the drawer and opens settings; the settings icon is
                // drawn over the photo's bottom-end corner as a visual cue.
                Box(
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = ripple(radius = 40.dp),
                            onClick = {
                                closeDrawer()
                                releaseViewModel.actions.navigateToSettings()
                            }
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Surface(
                        modifier = Modifier
                            .padding(4.dp)
                            .border(2.dp, Color.White, CircleShape),
                        shape = CircleShape,
                        elevation = 4.dp
                    ) {
                        ContactPhotoOrLetter(
                            size = 80.dp,
                            data = loginResultState.value,
                            contactImageController = releaseViewModel
                        )
                    }
                    Icon(
                        modifier = Modifier.align(Alignment.BottomEnd),
                        imageVector = Icons.Default.Settings,
                        contentDescription = "Settings",
                        tint = MaterialTheme.colors.onSecondary
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                // disableNotifications is inverted here, so a user with notifications disabled is
                // shown as away, with their awayMessage as the text.
                AvailableRow(
                    !loginResultState.value.value.disableNotifications,
                    loginResultState.value.value.awayMessage,
                    releaseViewModel.actions::navigateToNotificationDialog
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                horizontalAlignment = Alignment.End
            ) {
                // Role names take onSecondary as their content colour so they match the header's
                // secondary background.
                CompositionLocalProvider(LocalContentColor provides MaterialTheme.colors.onSecondary) {
                    DrawerRolesLayout(releaseViewModel = releaseViewModel, closeDrawer = closeDrawer)
                }
                Spacer(modifier = Modifier.weight(1f))
                // The logout button appears only when the device config reports a shared device.
                if (DataAccess.Config().isSharedDevice) {
                    Button(
                        onClick = LogoutClickAction(releaseViewModel),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = MaterialTheme.colors.primary
                        )
                    ) {
                        Text(text = "Log Out")
                    }
                }
            }
        }
    }
}

/**
 * Lists the signed-in user's roles, limited to three names plus a count link for the rest.
 */
@Composable
fun DrawerRolesLayout(
    releaseViewModel: ReleaseViewModel,
    closeDrawer: () -> Unit
) {
    // This composable collects loginResult itself rather than taking the header's State, so it
    // recomposes on its own when either flow changes.
    val loginResult = releaseViewModel.loginResult.collectAsState()
    // Keeps only the roles from rolesList whose roleId appears in the user's roleIds, in rolesList
    // order.
    val roleList = releaseViewModel.rolesList.collectAsState().value.filter { role ->
        loginResult.value.roleIds.contains(role.roleId)
    }
    // The divider separating roles from the top of the column is drawn only when at least one role
    // matched.
    if (roleList.isNotEmpty()) {
        Spacer(modifier = Modifier.padding(4.dp))
        Divider()
        Spacer(modifier = Modifier.padding(4.dp))
    }
    roleList.take(3).forEach { role ->
        Text(text = role.roleName, style = MaterialTheme.typography.subtitle1, textAlign = TextAlign.End, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
    // Example: 5 matching roles show 3 names and an underlined "(+2)" that closes the drawer and
    // opens the roles page; with 3 or fewer roles no link is shown.
    if (roleList.size > 3) {
        Text(
            modifier = Modifier.clickable { closeDrawer(); releaseViewModel.actions.navigateToRoles() },
            text = "(+" + (roleList.size - 3) + ")",
            style = MaterialTheme.typography.subtitle1,
            textDecoration = TextDecoration.Underline,
            textAlign = TextAlign.End
        )
    }
}

/**
 * Builds the PAGES card; Inbox and Contacts are always present, and the remaining rows depend on
 * configuration in the login result.
 */
@Composable
fun PagesCard(
    loginResultState: State<LoginResult>,
    releaseViewModel: ReleaseViewModel,
    selectedDrawerRow: SimpleNavRoute<*>,
    closeDrawer: () -> Unit
) {
    DrawerCard(title = "PAGES") {
        PagesRow(
            icon = { Icon(Icons.Default.Email, contentDescription = null) }, label = "Inbox",
            overlayActive = selectedDrawerRow == MainScreens.Inbox,
            onClick = {
                closeDrawer()
                releaseViewModel.actions.navigateToInbox()
            }
        )
        Divider()
        PagesRow(
            icon = { Icon(Icons.Default.Person, contentDescription = null) }, label = "Contacts",
            overlayActive = selectedDrawerRow == MainScreens.Contacts,
            onClick = {
                closeDrawer()
                releaseViewModel.actions.navigateToContacts()
            }
        )
        Divider()
        // The dialer row needs both allowDialFunction and allowProtectedDialing to be true.
        if (loginResultState.value.configuration.allowDialFunction && loginResultState.value.configuration.allowProtectedDialing) {
            PagesRow(
                icon = { Icon(Icons.Default.Phone, contentDescription = null) }, label = "Phone Dialer",
                overlayActive = selectedDrawerRow == MainScreens.Dialer,
                onClick = {
                    closeDrawer()
                    releaseViewModel.actions.navigateToPhoneDialer()
                }
            )
            Divider()
        }
        if (loginResultState.value.configuration.allowRoles) {
            PagesRow(
                icon = { Icon(Icons.Default.AccountBox, contentDescription = null) }, label = "Roles",
                overlayActive = selectedDrawerRow == MainScreens.Roles,
                onClick = {
                    closeDrawer()
                    releaseViewModel.actions.navigateToRoles()
                }
            )
            Divider()
        }
        // OnCall and Status are shown or hidden together, both gated by the same isStatusUpdateURL
        // check, and each opens a URL held by the view model.
        if (loginResultState.value.configuration.isStatusUpdateURL != "") {
            PagesRow(
                icon = { Icon(Icons.Default.DateRange, contentDescription = null) }, label = "OnCall",
                overlayActive = selectedDrawerRow == MainScreens.OnCallWeb,
                onClick = {
                    closeDrawer()
                    releaseViewModel.actions.navigateToOnCallWeb(releaseViewModel.onCallUrl)
                }
            )
            Divider()
            PagesRow(
                icon = { Icon(Icons.Default.CheckCircle, contentDescription = null) }, label = "Status",
                overlayActive = selectedDrawerRow == MainScreens.StatusWeb,
                onClick = {
                    closeDrawer()
                    releaseViewModel.actions.navigateToTalleraWeb(releaseViewModel.statusUrl, "Status", null)
                }
            )
            Divider()
        }
        // remember has no key, so the starting expanded state is taken once when this branch first
        // composes; later changes to the list size do not reset it. Example: 2 links start
        // expanded, 3 start collapsed.
        if (loginResultState.value.configuration.menuUrls.isNotEmpty()) {
            // Short link lists start expanded
            var links by remember { mutableStateOf(loginResultState.value.configuration.menuUrls.size <= 2) }
            // This row only toggles the list and does not navigate; the arrow points up while the
            // list is expanded.
            PagesRow(
                icon = { Icon(Icons.Default.List, contentDescription = null) },
                label = "Links",
                actionIcon = {
                    Icon(
                        if (links) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                        contentDescription = null
                    )
                },
                overlayActive = selectedDrawerRow == MainScreens.TalleraWeb,
                onClick = { links = !links }
            )
            AnimatedVisibility(visible = links) {
                Column {
                    // The context is captured here during composition because LocalContext cannot
                    // be read inside the click lambda.
                    val context = LocalContext.current
                    loginResultState.value.configuration.menuUrls.forEach { menuUrl ->
                        Text(
                            text = menuUrl.menuUrlName,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    closeDrawer()
                                    // The action is built with the menu URL, view model,
                                    // closeDrawer and context, and the returned function is
                                    // invoked at once on click.
                                    OpenMenuUrlAction(menuUrl, releaseViewModel, closeDrawer, context)()
                                }
                                .padding(8.dp)
                        )
                    }
                }
            }
            Divider()
        }
    }
}

/**
 * Shows one card per customer number, each listing that customer's accounts as rows that switch
 * the app to that account.
 */
@Composable
fun GroupsCardSection(
    releaseViewModel: ReleaseViewModel,
    closeDrawer: () -> Unit
) {
    val accountsWithCount = releaseViewModel.accountsWithCount
    // derivedStateOf recomputes the grouping only when snapshot state it reads changes, instead of
    // regrouping on every recomposition.
    val groupedAccounts by remember {
        derivedStateOf {
            // Groups are ordered by customerNumber's natural order. Example: accounts with
            // customer numbers B, A, A give two cards, A first with two rows, then B with one.
            accountsWithCount.groupBy { it.account.customerNumber }.toSortedMap(compareBy { it })
        }
    }
    DrawerCardSection(title = "GROUPS") {
        groupedAccounts.forEach { (_, value) ->
            MsmCard {
                value.forEachIndexed { index, messageCount ->
                    if (index > 0) Divider()
                    PagesRow(
                        icon = { Icon(Icons.Default.AccountCircle, contentDescription = null) },
                        label = messageCount.account.systemName,
                        overlayActive = false,
                        onClick = {
                            closeDrawer()
                            releaseViewModel.actions.appActions.appToMain(messageCount.account)
                        }
                    )
                }
            }
        }
    }
}

/**
 * Builds the SETTINGS card; Accounts never gets the overlay, while Settings and Help do when their
 * route is selected.
 */
@Composable
fun SettingsCard(
    closeDrawer: () -> Unit,
    releaseViewModel: ReleaseViewModel,
    selectedDrawerRow: SimpleNavRoute<*>
) {
    DrawerCard(title = "SETTINGS") {
        PagesRow(
            icon = { Icon(Icons.Default.AccountCircle, contentDescription = null) }, label = "Accounts",
            overlayActive = false,
            onClick = {
                closeDrawer()
                releaseViewModel.actions.appToAccounts()
            }
        )
        Divider()
        PagesRow(
            icon = { Icon(Icons.Default.Settings, contentDescription = null) }, label = "Settings",
            overlayActive = selectedDrawerRow == MainScreens.Settings,
            onClick = {
                closeDrawer()
                releaseViewModel.actions.navigateToSettings()
            }
        )
        Divider()
        PagesRow(
            icon = { Icon(Icons.Default.Info, contentDescription = null) }, label = "Help",
            overlayActive = selectedDrawerRow == MainScreens.Help,
            onClick = {
                closeDrawer()
                releaseViewModel.actions.navigateToHelp()
            }
        )
    }
}

/**
 * Pairs an availability indicator with "AVAILABLE" or the away message; the whole row is one click
 * target.
 */
@Composable
fun AvailableRow(available: Boolean, awayMessage: String, onClick: () -> Unit) {
    val text = if (available) "AVAILABLE" else awayMessage
    Row(
        Modifier.clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvailableIndicator(size = 18.dp, available = available)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = text, color = MaterialTheme.colors.onSecondary, style = MaterialTheme.typography.subtitle1)
    }
}

/**
 * A titled section whose content sits inside a single MsmCard, unlike GroupsCardSection, which
 * puts one card per group under one title.
 */
@Composable
fun DrawerCard(
    title: String,
    content: @Composable () -> Unit
) {
    DrawerCardSection(title = title) {
        MsmCard {
            content()
        }
    }
}

/**
 * Sections take 85% of the drawer width, and the parent column's centre alignment keeps them
 * centred; the title is inset by cardSpacing.
 */
@Composable
fun DrawerCardSection(
    title: String,
    content: @Composable () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(.85f),
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = title, modifier = Modifier.padding(start = cardSpacing, top = 0.dp, end = 0.dp, bottom = 0.dp))
        content()
    }
}


/**
 * One drawer row: icon, label, optional trailing action icon, with BoxOverlay given the
 * overlayActive flag.
 */
@Composable
fun PagesRow(
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
    label: String,
    overlayActive: Boolean,
    onClick: () -> Unit,
    actionIcon: (@Composable () -> Unit)? = null
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // clickable is placed before padding so the whole padded area, not just the content,
        // responds to taps and shows the ripple.
        Row(
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(8.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            icon()
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) makes the label take the remaining width, pushing actionIcon to the row's
            // end; labels wrap to at most three lines before ellipsis.
            Text(text = label, modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 3)
            actionIcon?.invoke()
        }
        // Declared after the Row, so inside the Box it is drawn on top of the row's content.
        BoxOverlay(enabled = overlayActive)
    }
}
