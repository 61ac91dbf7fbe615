/*
 * Builds the navigation drawer as a scrolling column: a header with avatar, availability and
 * trailing login details, a PAGES card of navigation rows, and a GROUPS section with one card per
 * customer number. DrawerContent collects the login result from the view model once and passes
 * that State down, so the header and pages read its current value when they draw. The
 * selectedDrawerRow string chooses which page row gets the highlight overlay by matching fixed
 * keys. Click actions come from helper functions that receive closeDrawer and the view model.
 * DrawerCard, DrawerCardSection and PagesRow give every section the same title, width, card and
 * row layout.
 */
package com.tallera.secure67.screens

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
import com.tallera.common.utils.cardSpacing
import com.tallera.secure67.ReleaseViewModel
import com.tallera.secure67.composables.AvailableIndicator
import com.tallera.secure67.networking.responseClasses.LoginResult

@Composable
fun DrawerContent(
    releaseViewModel: ReleaseViewModel,
    selectedDrawerRow: String,
    closeDrawer: () -> Unit
) {
    // Subscribes to loginResult for the life of this composition, so each new value recomposes the
    // readers. The State object, not its value, is passed to children so that each one reads
    // .value itself.
    val loginResultState = releaseViewModel.loginResult.collectAsState()

    // The vertical scroll lets a long pages list plus many groups fit in the drawer. Centring
    // horizontally places the 85%-wide sections in the middle.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.lightGraySurface)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Header
        LoginInfoHeader(loginResultState, releaseViewModel)

        Spacer(modifier = Modifier.height(16.dp))

        // Pages section
        PagesCard(loginResultState, releaseViewModel, selectedDrawerRow, closeDrawer)

        Spacer(modifier = Modifier.height(16.dp))

        // Groups section
        GroupsCardSection(releaseViewModel, closeDrawer)

        Spacer(modifier = Modifier.height(16.dp))
    }
}

// Region: Header
@Composable
fun LoginInfoHeader(
    loginResultState: State<LoginResult>,
    releaseViewModel: ReleaseViewModel
) {
    Surface(shape = RoundedCornerShape(bottomEnd = 24.dp), elevation = 4.dp) {
        // The intrinsic max height makes the row as tall as its taller column. Without it,
        // fillMaxHeight on the trailing column would have no bounded height to fill.
        Row(
            modifier = Modifier
                .background(MaterialTheme.colors.secondary)
                .height(IntrinsicSize.Max)
                .fillMaxWidth()
                .padding(20.dp),
        ) {
            Column(modifier = Modifier.weight(1F)) {
                Surface(
                    modifier = Modifier.border(2.dp, Color.White, CircleShape),
                    shape = CircleShape,
                    elevation = 4.dp
                ) {
                    LoginInfoAvatar(loginResultState, releaseViewModel)
                }

                Spacer(modifier = Modifier.height(8.dp))

                // Availability row
                AvailableRow(
                    available = !loginResultState.value.data.value.disableNotifications,
                    awayMessage = loginResultState.value.data.value.awayMessage,
                    onClick = NavigateToNotificationDialog(releaseViewModel.actions)
                )
            }

            Spacer(modifier = Modifier.width(8.dp))

            // Trailing column stretches to card height and aligns children to the end
            Column(
                modifier = Modifier
                    .weight(1F)
                    .fillMaxHeight(),
                horizontalAlignment = Alignment.End
            ) {
                // Trailing content takes onSecondary as its default colour so it contrasts with
                // the secondary background behind the header.
                CompositionLocalProvider(
                    LocalContentColor provides MaterialTheme.colors.onSecondary,
                ) {
                    LoginInfoTrailing(loginResultState, releaseViewModel)
                }
            }
        }
    }
}

// Region: PAGES
@Composable
fun PagesCard(
    loginResultState: State<LoginResult>,
    releaseViewModel: ReleaseViewModel,
    selectedDrawerRow: String,
    closeDrawer: () -> Unit
) {
    // Rows are separated by dividers. Each optional block ends with its own divider, and Help, the
    // last row, has none after it.
    DrawerCard("PAGES") {
        PagesRow(
            icon = ComposableSingletonsDrawerContent.inboxIcon,
            label = "Inbox",
            overlayActive = selectedDrawerRow == "inboxThreads",
            onClick = PagesCardInboxAction(closeDrawer, releaseViewModel)
        )

        Divider()

        PagesRow(
            icon = ComposableSingletonsDrawerContent.contactsIcon,
            label = "Contacts",
            overlayActive = selectedDrawerRow == "contacts",
            onClick = PagesCardContactsAction(closeDrawer, releaseViewModel)
        )

        Divider()

        // OnCall and Status appear only when isStatusUpdateURL is a non-empty string. They appear
        // or disappear together.
        if (loginResultState.value.data.configuration.isStatusUpdateURL != "") {
            PagesRow(
                icon = ComposableSingletonsDrawerContent.onCallIcon,
                label = "OnCall",
                overlayActive = selectedDrawerRow == "oncallWeb",
                onClick = PagesCardOncallAction(closeDrawer, releaseViewModel)
            )

            Divider()

            PagesRow(
                icon = ComposableSingletonsDrawerContent.statusIcon,
                label = "Status",
                overlayActive = selectedDrawerRow == "statusWeb",
                onClick = PagesCardStatusAction(closeDrawer, releaseViewModel)
            )

            Divider()
        }

        if (loginResultState.value.data.configuration.menuUrls.isNotEmpty()) {
            // The Links list starts expanded when there are at most two menu URLs. For example, 2
            // URLs give true and 3 give false. Because remember has no key, this initial value is
            // computed once, and later changes to menuUrls do not reset it.
            val linksExpanded = remember { mutableStateOf(loginResultState.value.data.configuration.menuUrls.size <= 2) }
            val selected = selectedDrawerRow == "talleraWeb"
            // Keying on the remembered state keeps the same toggle lambda across recompositions.
            // Tapping the row flips the expansion rather than navigating.
            val onClick = remember(linksExpanded) { { linksExpanded.value = !linksExpanded.value } }

            PagesRow(
                icon = ComposableSingletonsDrawerContent.webLinksIcon,
                label = "Links",
                overlayActive = selected,
                onClick = onClick,
                actionIcon = { PagesCardLinksIcon(linksExpanded)() }
            )

            AnimatedVisibility(visible = linksExpanded.value) {
                PagesCardLinksContent(loginResultState, releaseViewModel, closeDrawer)()
            }

            Divider()
        }

        // Accounts never shows the selection overlay, whatever selectedDrawerRow is.
        PagesRow(
            icon = ComposableSingletonsDrawerContent.accountsIcon,
            label = "Accounts",
            overlayActive = false,
            onClick = PagesCardAccountsAction(closeDrawer, releaseViewModel)
        )

        Divider()

        PagesRow(
            icon = ComposableSingletonsDrawerContent.settingsIcon,
            label = "Settings",
            overlayActive = selectedDrawerRow == "settings",
            onClick = PagesCardSettingsAction(closeDrawer, releaseViewModel)
        )

        Divider()

        PagesRow(
            icon = ComposableSingletonsDrawerContent.helpIcon,
            label = "Help",
            overlayActive = selectedDrawerRow == "help",
            onClick = PagesCardHelpAction(closeDrawer, releaseViewModel)
        )
    }
}

// Region: GROUPS
@Composable
fun GroupsCardSection(
    releaseViewModel: ReleaseViewModel,
    closeDrawer: () -> Unit
) {
    val accountsWithCount = releaseViewModel.accountsWithCount
    // Accounts are grouped by customer number, with the groups sorted in ascending order. For
    // example, customer numbers 20, 10, 20 give two groups: 10 first, then 20 holding two
    // accounts. derivedStateOf recomputes only when snapshot state read inside it changes.
    val groupedAccounts by remember {
        derivedStateOf {
            accountsWithCount
                .groupBy { it.account.customerNumber }
                .toSortedMap(compareBy { it })
        }
    }

    // Unlike DrawerCard, this section wraps each group in its own MsmCard under a single title. An
    // empty account list leaves only the title.
    DrawerCardSection("GROUPS") {
        groupedAccounts.values.forEach { accounts ->
            MsmCard {
                GroupsCardAccounts(accounts, releaseViewModel, closeDrawer)()
            }
        }
    }
}

/**
 * Shows the availability dot and a label, and the whole row is clickable.
 */
@Composable
fun AvailableRow(
    available: Boolean,
    awayMessage: String,
    onClick: () -> Unit
) {
    // When available, the label is fixed text. Otherwise the away message is shown as given, even
    // when it is blank.
    val displayText = if (available) "AVAILABLE" else awayMessage

    Row(
        modifier = Modifier.clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {

        AvailableIndicator(
            size = 18.dp,
            available = available
        )

        Spacer(modifier = Modifier.width(8.dp))

        Text(
            text = displayText,
            color = MaterialTheme.colors.onSecondary,
            style = MaterialTheme.typography.subtitle1
        )
    }
}

@Composable
fun DrawerCard(title: String, content: @Composable () -> Unit) {
    // The whole content shares one card, so rows passed here sit together in a single block.
    DrawerCardSection(title) {
        MsmCard {
            content()
        }
    }
}

@Composable
fun DrawerCardSection(title: String, content: @Composable () -> Unit) {
    // Sections take 85% of the drawer width. The title is indented by cardSpacing so it lines up
    // with the card content.
    Column(modifier = Modifier.fillMaxWidth(0.85F)) {
        Text(title, modifier = Modifier.padding(start = cardSpacing))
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
    actionIcon: (@Composable () -> Unit)? = null,
) {
    // Wrapping the row in a Box lets BoxOverlay, which is drawn after the row, stack on top of it
    // to mark the selected page.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(8.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            icon()

            Spacer(modifier = Modifier.width(8.dp))

            // The weight gives the label all leftover width, pushing any action icon to the end.
            // Long labels wrap to three lines, then end with an ellipsis.
            Text(label, modifier = Modifier.weight(1F), overflow = TextOverflow.Ellipsis, maxLines = 3)

            // This is null for every row except Links, so most rows end at the label.
            actionIcon?.invoke()
        }

        BoxOverlay(enabled = overlayActive)
    }
}
