/*
 * Renders the top bar of the contacts screen, which switches between a title mode (menu button and
 * "Contacts" heading) and a search mode (close button and search field). Two pieces of local state
 * drive it: whether search is open, and whether the circle dialog is visible. Both setters go to
 * TopBarActions, which also gets the selection flag and the circle callbacks. The parent owns the
 * search text, and this bar only reads and updates it through searchText and setSearchText.
 */
package com.tallera.secure68.screens.contacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.primarySurface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.DarkScreenOverlay

private val AppBarHorizontalPadding = 4.dp
/**
 * Gives the navigation icon slot a fixed width, so the title starts at the same horizontal offset
 * each time; 72.dp minus the 4.dp padding gives a 68.dp slot.
 */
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
    addContactsToCircle: ( () -> Unit) -> Unit,
    deleteContactsFromCircle: (  () -> Unit) -> Unit
) {
    // Remembered state is local to this composable, so it returns to false when the bar leaves
    // composition; only the close button below sets it back to false here.
    val (searchOpen, setSearchOpen) = remember { mutableStateOf(false) }
    // Shared by the overlay and TopBarActions, so whatever TopBarActions sets is also the value
    // DarkScreenOverlay receives on the next recomposition.
    val (circleDialogVisible, setCircleDialogVisible) = remember { mutableStateOf(false) }

    // Placed before the bar's Row, so the overlay is emitted ahead of the bar's content in this
    // composable.
    DarkScreenOverlay(circleDialogVisible)

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Fixes the bar at 56.dp tall and gives it the theme's primary surface colour and the
        // standard top bar elevation.
        Surface(
            modifier = Modifier.height(56.dp),
            color = MaterialTheme.colors.primarySurface,
            elevation = AppBarDefaults.TopAppBarElevation
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Navigation Icon
                if (!searchOpen) {
                    Row(
                        modifier = TitleIconModifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon has an empty content description, so screen readers get no
                        // label for this button.
                        IconButton(onClick = { openDrawer() }, content = {Icon(Icons.Filled.Menu, "")})
                    }
                    // Title
                    Row(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ProvideTextStyle(value = MaterialTheme.typography.h6) {
                            Text("Contacts")
                        }
                    }
                } else {
                    Row(
                        modifier = Modifier.fillMaxHeight(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Leaving search also clears the text through the parent's setter, so no
                        // query stays applied once the field is hidden; reopening starts empty.
                        IconButton(
                                onClick = { setSearchOpen(false); setSearchText("") },
                                content = {Icon(Icons.Filled.Close, "")}
                        )
                    }
                    // weight(1f) lets the search field take the width left between the close
                    // button and the actions.
                    Row(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Gives the search field full content alpha, while the actions below are
                        // drawn at medium alpha.
                        CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.high) {
                            ContactsSearchField(searchText, setSearchText)
                        }
                    }

                }
                // Actions
                CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                    // TopBarActions returns a composable function, and the trailing () calls it at
                    // once inside the medium-alpha provider so the actions pick up that alpha.
                    TopBarActions(
                        searchOpen = searchOpen,
                        setSearchOpen = setSearchOpen,
                        canEditPersonalCircle = canEditPersonalCircle,
                        setCircleDialogVisible = setCircleDialogVisible,
                        contactsSelected = contactsSelected,
                        circleDialogVisible = circleDialogVisible,
                        addContactsToCircle = addContactsToCircle,
                        deleteContactsFromCircle = deleteContactsFromCircle
                    )()
                }
            }
        }
    }
}
