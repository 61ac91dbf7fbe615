/*
 * Draws the contacts screen's app bar, which switches between a title mode (a menu button that
 * calls openDrawer, plus the "Contacts" title) and a search mode (a back arrow plus
 * SearchTextField), depending on a local searchOpen flag. That flag and circleDialogVisible are
 * remembered here. They are handed, together with setter lambdas, to ContactsTopBarRow at the end
 * of the bar. circleDialogVisible is also passed to DarkScreenOverlay, which is placed before the
 * bar. The search text itself lives with the caller and flows in through searchText and flows out
 * through setSearchText.
 */
package com.tallera.secure67.screens.contacts

import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.Icons
import androidx.compose.material.Text
import androidx.compose.material.Icon
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.ContentAlpha
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Surface
import androidx.compose.material.primarySurface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.DarkScreenOverlay

/**
 * The 4dp is subtracted from 72dp, giving TitleIconModifier a width of 68dp, and it fills the
 * bar's full height.
 */
private val AppBarHorizontalPadding = 4.dp
private val TitleIconModifier = Modifier
    .fillMaxHeight()
    .width(72.dp - AppBarHorizontalPadding)

@Composable
fun ContactsTopBar(
    openDrawer: () -> Unit,
    searchText: String,
    setSearchText: (String) -> Unit,
    contactsSelected: Boolean,
    canEditPersonalCircle: Boolean,
    addContactsToCircle: (() -> Unit) -> Unit,
    deleteContactsFromCircle: (() -> Unit) -> Unit
) {
    // Both flags start false, so the bar first shows title mode with no dialog. Because they use
    // remember, they reset when this composable leaves composition.
    var searchOpen by remember { mutableStateOf(false) }
    var circleDialogVisible by remember { mutableStateOf(false) }

    // The overlay is composed before the Row, so the Row comes later in the draw order.
    DarkScreenOverlay(circleDialogVisible)

    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // The bar's height is fixed at 56dp, and fillMaxHeight in the child Rows fills that
        // height.
        Surface(
            modifier = Modifier.height(56.dp),
            color = MaterialTheme.colors.primarySurface,
            elevation = AppBarDefaults.TopAppBarElevation,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (searchOpen) {
                    Row(
                        modifier = Modifier.fillMaxHeight(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Leaving search mode also sends an empty string to setSearchText, so the
                        // caller's text is cleared and a later reopen starts empty.
                        IconButton(
                            onClick = {
                                    searchOpen = false
                                    setSearchText("")
                            },
                        ) {
                            Icon(Icons.Filled.ArrowBack, "Back Arrow")
                        }
                    }
                } else {
                    Row(
                        modifier = TitleIconModifier,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        IconButton(onClick = openDrawer) {
                            ContactsMenuIcon()
                        }
                    }
                }

                // In both branches the middle slot uses weight(1f), so it takes whatever width is
                // left after the leading icon and the trailing actions.
                if (searchOpen) {
                    Row(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The field gets high content alpha, while the trailing actions further
                        // down get medium alpha.
                        CompositionLocalProvider(
                            LocalContentAlpha provides ContentAlpha.high
                        ) {
                            SearchTextField(searchText, setSearchText)
                        }
                    }
                } else {
                    Row(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        ProvideTextStyle(value = MaterialTheme.typography.h6) {
                            ContactsTitleText()
                        }
                    }
                }

                CompositionLocalProvider(
                    LocalContentAlpha provides ContentAlpha.medium
                ) {
                    // The setters write straight into the state above, so this row can open search
                    // mode or show the circle dialog, and this bar recomposes when it does.
                    ContactsTopBarRow(
                        searchOpen = searchOpen,
                        setSearchOpen = { searchOpen = it },
                        canEditPersonalCircle = canEditPersonalCircle,
                        setCircleDialogVisible = { circleDialogVisible = it },
                        contactsSelected = contactsSelected,
                        circleDialogVisible = circleDialogVisible,
                        addContactsToCircle = addContactsToCircle,
                        deleteContactsFromCircle = deleteContactsFromCircle,
                    )
                }
            }
        }
    }
}

/**
 * The same menu icon is shown in title mode for every call.
 */
@Composable
private fun ContactsMenuIcon() {
    Icon(Icons.Default.Menu, "Open Navigation Drawer")
}

@Composable
private fun ContactsTitleText() {
    Text(
        text = "Contacts",
        style = MaterialTheme.typography.subtitle1
    )
}
