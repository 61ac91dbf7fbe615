/*
 * Builds the contents of a navigation drawer as Compose UI: a login header, a card of page rows,
 * and a section of account groups, stacked in one vertically scrollable column. DrawerContent
 * collects the view model's login result once and passes the resulting State down, so
 * LoginInfoHeader and PagesCard read `.value` and recompose when a new login result is emitted.
 * The caller passes selectedDrawerRow, a string key that is compared against fixed per-row keys to
 * choose which PagesRow gets its highlight overlay. Most page rows get closeDrawer along with the
 * view model so their click handlers can close the drawer.
 */
package com.tallera.secure68.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.BoxOverlay
import com.tallera.common.composables.MsmCard
import com.tallera.common.composables.lightGraySurface
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.utils.cardSpacing
import com.tallera.secure68.ReleaseViewModel
import com.tallera.secure68.composables.AvailableIndicator
import com.tallera.secure68.networking.responseClasses.LoginResult

@Composable
fun DrawerContent(
    releaseViewModel: ReleaseViewModel,
    selectedDrawerRow: String,
    closeDrawer: () -> Unit
) {
    // Collected here once and shared as a State, rather than collected in each child, so every
    // section reads the same emitted value.
    val loginResultState = releaseViewModel.loginResult.collectAsState()

    // The scroll is on this outer column, so the header, pages card and groups scroll together as
    // a single list.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colors.lightGraySurface)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LoginInfoHeader(loginResultState, releaseViewModel)
        Spacer(modifier = Modifier.height(16.dp))
        PagesCard(loginResultState, releaseViewModel, selectedDrawerRow, closeDrawer)
        Spacer(modifier = Modifier.height(16.dp))
        GroupsCardSection(releaseViewModel, closeDrawer)
        Spacer(modifier = Modifier.height(16.dp))
    }
}

@Composable
fun LoginInfoHeader(
    loginResultState: State<LoginResult>,
    releaseViewModel: ReleaseViewModel
) {
    Surface(
        shape = RoundedCornerShape(bottomEnd = 24.dp),
        elevation = 4.dp
    ) {
        // The row uses IntrinsicSize.Max height so the right column's fillMaxHeight matches the
        // left column's height; the weighted Spacer there can then push the logout button to the
        // bottom edge.
        Row(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .height(IntrinsicSize.Max)
                .fillMaxWidth()
                .padding(20.dp)
        ) {
            // Both columns take weight 1f, so after the 8dp spacer they split the remaining width
            // equally.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Surface(
                    modifier = Modifier.border(2.dp, Color.White, CircleShape),
                    shape = CircleShape,
                    elevation = 4.dp
                ) {
                    LoginInfoHeaderContent(loginResultState, releaseViewModel)
                }
                Spacer(modifier = Modifier.height(8.dp))
                // A true disableNotifications flag shows the row as away, with the away message in
                // place of the available label.
                AvailableRow(
                    available = !loginResultState.value.data.value.disableNotifications,
                    awayMessage = loginResultState.value.data.value.awayMessage,
                    onClick = NavigateToNotificationDialog(releaseViewModel.actions)
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                horizontalAlignment = Alignment.End
            ) {
                // Texts inside that set no colour of their own inherit onSecondary, matching the
                // secondary background behind them.
                CompositionLocalProvider(
                    LocalContentColor provides
                        MaterialTheme.colors.onSecondary
                ) {
                    // LoginInfoHeaderTexts returns a composable lambda, which is invoked at once
                    // with the trailing ().
                    LoginInfoHeaderTexts(loginResultState, releaseViewModel)()
                }
                Spacer(modifier = Modifier.weight(1f))
                // The logout button is only shown when the config marks the device as shared.
                if(DataAccess.Config().isSharedDevice) {
                    val buttonColors = ButtonDefaults.buttonColors(
                        backgroundColor = MaterialTheme.colors.primary
                    )
                    Button(
                        onClick = LogoutClickAction(releaseViewModel),
                        colors = buttonColors
                    ) {
                        DrawerContentSingletons.logoutLabel(this)
                    }
                }
            }
        }
    }
}

@Composable
fun PagesCard(
    loginResultState: State<LoginResult>,
    releaseViewModel: ReleaseViewModel,
    selectedDrawerRow: String,
    closeDrawer: () -> Unit
) {
    DrawerCard(title = "PAGES") {
        PagesRow(
            icon = DrawerContentSingletons.inboxIcon,
            label = "Inbox",
            overlayActive = selectedDrawerRow == "inboxThreads",
            onClick = PagesInboxAction(closeDrawer, releaseViewModel)
        )
        Divider()
        PagesRow(
            icon = DrawerContentSingletons.contactsIcon,
            label = "Contacts",
            overlayActive = selectedDrawerRow == "contacts",
            onClick = PagesContactsAction(closeDrawer, releaseViewModel)
        )
        Divider()

        // The OnCall and Status rows are only added when isStatusUpdateURL is not empty; together
        // they show or hide as a pair.
        if(loginResultState.value.data.configuration.isStatusUpdateURL != "") {

            PagesRow(
                icon = DrawerContentSingletons.onCallIcon,
                label = "OnCall",
                overlayActive = selectedDrawerRow == "oncallWeb",
                onClick = PagesOncallAction(closeDrawer, releaseViewModel)
            )
            Divider()
            PagesRow(
                icon = DrawerContentSingletons.statusIcon,
                label = "Status",
                overlayActive = selectedDrawerRow == "statusWeb",
                onClick = PagesStatusAction(closeDrawer, releaseViewModel)
            )
            Divider()
        }

        if (loginResultState.value.data.configuration.menuUrls.isNotEmpty()) {
            // remember has no key, so this starting state is computed only on first composition:
            // with 2 menu URLs the links start expanded, with 3 they start collapsed, and a later
            // change in the count does not reset what the user toggled.
            val linksExpanded = remember {
                mutableStateOf(loginResultState.value.data.configuration.menuUrls.count() <= 2)
            }
            // Tapping this row only toggles the expanded state and does not receive closeDrawer;
            // the link entries inside the AnimatedVisibility are built with it.
            PagesRow(
                icon = DrawerContentSingletons.webLinksIcon,
                label = "Links",
                overlayActive = selectedDrawerRow == "talleraWeb",
                onClick = ToggleLinksAction(linksExpanded),
                actionIcon = { LinksExpandIcon(linksExpanded)() }
            )
            AnimatedVisibility(visible = linksExpanded.value) {
                PagesCardLinksContent(loginResultState, releaseViewModel, closeDrawer)(this)
            }
            Divider()
        }

        // overlayActive is hard-coded to false, so the Accounts row is never highlighted, whatever
        // selectedDrawerRow holds.
        PagesRow(
            icon = DrawerContentSingletons.accountsIcon,
            label = "Accounts",
            overlayActive = false,
            onClick = AppToAccountsAction(closeDrawer, releaseViewModel)
        )
        Divider()

        PagesRow(
            icon = DrawerContentSingletons.settingsIcon,
            label = "Settings",
            overlayActive = selectedDrawerRow == "settings",
            onClick = NavigateToSettingsAction(closeDrawer, releaseViewModel)
        )
        Divider()
        PagesRow(
            icon = DrawerContentSingletons.helpIcon,
            label = "Help",
            overlayActive = selectedDrawerRow == "help",
            onClick = PagesHelpAction(closeDrawer, releaseViewModel)
        )
    }
}

@Composable
fun GroupsCardSection(
    releaseViewModel: ReleaseViewModel,
    closeDrawer: () -> Unit
) {
    val accountsWithCount = releaseViewModel.accountsWithCount

    // Accounts are grouped by customer number and the groups are ordered by that number's natural
    // order, e.g. accounts with numbers B, A, B give two cards: A first, then both B accounts in
    // one card.
    val groupedAccounts by remember {
        derivedStateOf {
            accountsWithCount.groupBy {
                it.account.customerNumber
            }.toSortedMap(compareBy { it })
        }
    }
    // DrawerCardSection is used directly instead of DrawerCard because each group gets its own
    // MsmCard instead of sharing one.
    DrawerCardSection(title = "GROUPS") {
        for (accounts in groupedAccounts.values) {
            MsmCard {
                GroupsAccountsContent(accounts, releaseViewModel, closeDrawer)
            }
        }
    }
}

@Composable
fun AvailableRow(
    available: Boolean,
    awayMessage: String,
    onClick: () -> Unit
) {
    // The away message is shown as it is, so an empty message leaves only the indicator dot
    // visible.
    val availableText = if (available) { "AVAILABLE" } else { awayMessage }
    Row(
        modifier = Modifier
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AvailableIndicator(size = 18.dp, available = available)
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = availableText,
            color = MaterialTheme.colors.onSecondary,
            style = MaterialTheme.typography.subtitle1
        )
    }
}

/**
 * Puts all of its content in one MsmCard under the section title; PagesCard relies on this so that
 * its rows and dividers sit together in a single card.
 */
@Composable
fun DrawerCard(
    title: String,
    content: @Composable () -> Unit
) {
    DrawerCardSection(title) {
        MsmCard {
            content()
        }
    }
}

@Composable
fun DrawerCardSection(
    title: String,
    content: @Composable () -> Unit
) {
    // Sections take 85% of the drawer width, and the parent column's CenterHorizontally alignment
    // centres them.
    Column(
        modifier = Modifier
            .fillMaxWidth(.85f),
        horizontalAlignment = Alignment.Start
    ) {
        // The title is indented only at the start, by cardSpacing, so it lines up with the card
        // content below it.
        Text(
            text = title,
            modifier = Modifier
                .padding(cardSpacing, 0.dp, 0.dp, 0.dp)
        )
        content()
    }
}

@Composable
fun PagesRow(
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
    label: String,
    overlayActive: Boolean,
    onClick: () -> Unit,
    actionIcon: @Composable (() -> Unit)? = null
) {
    // The Box lets BoxOverlay be drawn on top of the whole row when the row is the selected one.
    Box(
        modifier = modifier
    ) {
        // clickable comes before padding, so the touch area and ripple include the 8dp padding.
        Row(
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(8.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            icon()
            Spacer(modifier = Modifier.width(8.dp))
            // Weight 1f makes the label fill the space between the icon and the optional action
            // icon, which keeps the action icon at the end; labels longer than three lines are cut
            // off with an ellipsis.
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )
            actionIcon?.invoke()
        }
        // Drawn after the Row inside the Box, so when enabled the overlay appears above the row's
        // content.
        BoxOverlay(enabled = overlayActive)
    }
}
