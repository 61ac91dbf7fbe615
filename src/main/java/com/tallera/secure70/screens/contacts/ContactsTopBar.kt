/*
 * Draws the contacts screen's top app bar, which switches between a title mode and a search mode
 * according to contactUiState.searchOpen. The search-open and circle-dialog flags come in through
 * contactUiState, and clicks change them only through ContactUiStateController setters, so the bar
 * keeps no state of its own apart from a focus requester. The caller owns the search text, which
 * comes in as searchText and goes out through onSearchTextChanged. The login configuration,
 * collected from the controller, decides whether the personal-circle button and its dropdown exist
 * at all.
 */
package com.tallera.secure70.screens.contacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.primarySurface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.DarkScreenOverlay
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure70.controllers.ContactUiStateController
import com.tallera.secure70.networking.resultClasses.LoginResult

/**
 * contactsSelected only enables or disables the circle button, and openDrawer is passed straight
 * to the menu icon. Every other action goes to contactUiStateController or onSearchTextChanged.
 */
@Composable
fun ContactsTopBar(
    openDrawer: () -> Unit,
    contactsSelected: Boolean,
    searchText: String,
    contactUiState: ContactUiState,
    onSearchTextChanged: (String) -> Unit,
    contactUiStateController: ContactUiStateController
) {
    // collectAsState recomposes the bar whenever the controller's loginResult emits, so the circle
    // controls appear or disappear as soon as the configuration changes.
    val loginResult by contactUiStateController.loginResult.collectAsState()
    val allowUserEditPersonalCircle = loginResult.configuration.allowUserEditPersonalCircle

    // The overlay reads the same circleDialogVisible flag that expands the dropdown further down,
    // so both show together and both hide when the dropdown's dismiss sets the flag to false.
    DarkScreenOverlay(contactUiState.circleDialogVisible)

    Row(modifier = Modifier.fillMaxWidth()) {
        // A fixed 56dp height, with the primary surface colour and the top-app-bar elevation,
        // gives the bar app-bar dimensions without using TopAppBar itself.
        Surface(
            modifier = Modifier.height(56.dp),
            color = MaterialTheme.colors.primarySurface,
            elevation = AppBarDefaults.TopAppBarElevation
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // In title mode the bar shows the drawer button and the "Contacts" title. In
                // search mode those are replaced by a back arrow and the text field.
                if (!contactUiState.searchOpen) {
                    // TitleIconModifier gives the drawer button a full-height slot of 72dp minus
                    // 4dp, so 68dp wide.
                    Row(
                        modifier = TitleIconModifier,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        IconButton(onClick = openDrawer) {
                            Icon(Icons.Default.Menu, "Open Navigation Drawer")
                        }
                    }

                    // weight(1f) makes the title take all leftover width, which pushes the action
                    // row to the right edge.
                    Row(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ProvideTextStyle(value = MaterialTheme.typography.h6) {
                            Text(
                                text = "Contacts",
                                style = MaterialTheme.typography.subtitle1
                            )
                        }
                    }
                } else {
                    Row(
                        modifier = Modifier
                            .fillMaxHeight(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Closing search also clears the text, so the caller's filter is emptied
                        // and reopening search starts with a blank field instead of the old query.
                        IconButton(onClick = {
                            contactUiStateController.updateSearchOpen(false)
                            onSearchTextChanged("")
                        }) {
                            Icon(Icons.Filled.ArrowBack, "Back Arrow")
                        }
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // High content alpha keeps the typed text, cursor and clear icon at full
                        // strength. Without it they would be dimmed like the action icons.
                        CompositionLocalProvider(
                            LocalContentAlpha provides ContentAlpha.high
                        ) {
                            // remember keeps one FocusRequester across recompositions, so the
                            // request in the LaunchedEffect below targets the same requester that
                            // is attached to the field.
                            val focusRequester = remember { FocusRequester() }

                            TextField(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .focusRequester(focusRequester)
                                    .heightIn(min = 0.dp),
                                value = searchText,
                                onValueChange = onSearchTextChanged,
                                singleLine = true,
                                placeholder = {
                                    Text("Search")
                                },
                                trailingIcon = {
                                    IconButton(onClick = { onSearchTextChanged("") }) {
                                        // The clear icon empties the text but leaves search open,
                                        // unlike the back arrow, which does both.
                                        Icon(Icons.Default.Clear, "clear")
                                    }
                                },
                                shape = RoundedCornerShape(8.dp),
                                colors = TextFieldDefaults.textFieldColors(
                                    unfocusedIndicatorColor = Color.Transparent,
                                    focusedIndicatorColor = Color.Transparent,
                                    placeholderColor = LocalContentColor.current.copy(alpha = ContentAlpha.medium),
                                    cursorColor = LocalContentColor.current,
                                    trailingIconColor = LocalContentColor.current
                                )
                            )

                            // The Unit key runs this once each time the search branch enters
                            // composition. The field has already been composed by then, so every
                            // time search opens the keyboard focus goes to the field.
                            LaunchedEffect(Unit) {
                                focusRequester.safeRequestFocus()
                            }
                        }
                    }
                }

                // Medium alpha dims every action icon in this row by default. The circle icon
                // below sets its own tint, which overrides this.
                CompositionLocalProvider(
                    LocalContentAlpha provides ContentAlpha.medium
                ) {
                    Row(
                        modifier = Modifier.fillMaxHeight(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.End
                    ) {
                        // The search icon shows only in title mode, because in search mode the
                        // text field takes its place.
                        if (!contactUiState.searchOpen) {
                            IconButton(
                                onClick = { contactUiStateController.updateSearchOpen(true) }
                            ) {
                                Icon(imageVector = Icons.Filled.Search, contentDescription = "Search")
                            }
                        }

                        // When the configuration flag is false, neither the circle button nor its
                        // dropdown is composed.
                        if (allowUserEditPersonalCircle) {
                            // The button is disabled when no contacts are selected. The explicit
                            // tint on the Icon makes that visible: with contacts selected the star
                            // uses full content colour, and without a selection it uses disabled
                            // alpha.
                            IconButton(
                                onClick = { contactUiStateController.updateCircleDialogVisible(true) },
                                enabled = contactsSelected
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Star, contentDescription = "Modify circle",
                                    tint = if (contactsSelected) LocalContentColor.current else LocalContentColor.current.copy(
                                        alpha = ContentAlpha.disabled
                                    )
                                )
                            }

                            // The dropdown is anchored in this Row next to the star button, and
                            // its expansion is driven entirely by the controller's
                            // circleDialogVisible flag.
                            DropdownMenu(
                                expanded = contactUiState.circleDialogVisible,
                                onDismissRequest = { contactUiStateController.updateCircleDialogVisible(false) }
                            ) {
                                // Neither circle action takes an argument, so the contacts to add
                                // or remove come from the controller's own state, not from this
                                // bar.
                                DropdownMenuItem(
                                    onClick = { contactUiStateController.addContactsToUserCircle() },
                                    modifier = Modifier
                                        .padding(bottom = 8.dp)
                                        .align(Alignment.CenterHorizontally)
                                ) {
                                    Text(
                                        text = "Add to Personal Circle",
                                        style = MaterialTheme.typography.subtitle1
                                    )
                                }

                                // The divider separates the add and remove items, and each item
                                // has 8dp of padding on the side facing the divider.
                                Divider()

                                DropdownMenuItem(
                                    onClick = { contactUiStateController.deleteContactsFromUserCircle() },
                                    modifier = Modifier
                                        .padding(top = 8.dp)
                                        .align(Alignment.CenterHorizontally)
                                ) {
                                    Text(
                                        text = "Remove from Personal Circle",
                                        style = MaterialTheme.typography.subtitle1
                                    )
                                }
                            }
                        }

                        // With search open, the search icon is gone. If the circle button is also
                        // absent, the row would be empty and the text field's clear icon would
                        // touch the bar's edge, so an 8dp spacer fills that gap.
                        if (contactUiState.searchOpen && !allowUserEditPersonalCircle) {
                            Spacer(Modifier.width(8.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * AppBarHorizontalPadding is subtracted from the 72dp title-icon slot in TitleIconModifier.
 */
private val AppBarHorizontalPadding = 4.dp
/**
 * TitleIconModifier is shared as a constant, so the drawer button's slot stays 68dp wide and full
 * height wherever it is used.
 */
private val TitleIconModifier = Modifier
    .fillMaxHeight()
    .width(72.dp - AppBarHorizontalPadding)
