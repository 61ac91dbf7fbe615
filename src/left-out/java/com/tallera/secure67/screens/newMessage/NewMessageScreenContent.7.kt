/*
 * Compose building blocks for picking a contact on the new-message screen: a search field, two
 * contact lists, an A–Z letter column, a selection stroke for bottom-navigation icons, and
 * previews. The search field keeps no state of its own: text and focus come in as parameters and
 * every change goes back out through callbacks. CategoriesLazyList places the letter column over
 * the contact list; as each contact card is laid out, it flips the shared transition state of its
 * first letter. The letter column then fades those letters in or out. AllContactsLazyList draws
 * the same cards without any letter tracking.
 */
package com.tallera.secure67.screens.newMessage

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ListItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.ImportContacts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * Contact search field with a clear button. While focused, a back button and the system back key clear the focus.
 */
@Composable
fun SearchContactTextField(
    modifier: Modifier = Modifier,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    changeSearchFocus: (Boolean) -> Unit,
    searchFocused: Boolean,
    clearFocus: () -> Unit,
    keyboardOptions: KeyboardOptions
) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The back arrow and the BackHandler are composed only while the field has focus, so the
        // system back key clears focus only in that state and otherwise falls through to other
        // handlers.
        if (searchFocused) {
            BackHandler {
                clearFocus()
            }
            // The button clears focus and then reports the unfocused state itself, so the caller's
            // searchFocused turns false even apart from any focus event.
            IconButton(content = {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "Go Back"
                )
            }, onClick = {
                clearFocus()
                changeSearchFocus(false)
            })
        }
        // weight(1f) gives the field whatever width the optional back arrow leaves, and
        // onFocusEvent forwards every focus change so the caller can drive searchFocused.
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            label = {
                Text(
                    text = "Search Contacts",
                    color = TextPrimaryDark
                )
            },
            colors = TextFieldDefaults.outlinedTextFieldColors(
                backgroundColor = MaterialTheme.colors.surface
            ),
            keyboardOptions = keyboardOptions,
            modifier = modifier
                .weight(1f)
                .onFocusEvent { focusEvent ->
                    changeSearchFocus(focusEvent.isFocused)
                }
                .fillMaxWidth(),
            trailingIcon = {
                Icon(
                    imageVector = Icons.Default.Cancel,
                    contentDescription = "Clear search",
                    modifier = Modifier.clickable(
                        onClick = { onSearchTextChange("") }
                    )
                )
            }
        )
    }
}

/**
 * Always renders its content as-is; nothing here checks whether the keyboard is shown.
 */
@Composable
fun KeyboardShow(content: @Composable () -> Unit) {
    content()
}

/**
 * Always renders its content as-is; nothing here checks whether the keyboard is hidden.
 */
@Composable
fun KeyboardHidden(content: @Composable () -> Unit) {
    content()
}

/**
 * Fades caller-owned content in and out with one spec for both directions, driven by a
 * MutableTransitionState the caller keeps, so visibility can be changed from outside composition.
 */
@Composable
private fun LazyItemScope.FabAnimVisibility(
    visibilityState: MutableTransitionState<Boolean>,
    animSpec: FiniteAnimationSpec<Float>,
    content: @Composable (() -> Unit)
) {
    AnimatedVisibility(
        visibleState = visibilityState,
        enter = fadeIn(animSpec),
        exit = fadeOut(animSpec),
    ) {
        content()
    }
}

/**
 * Contact list with a letter column on top; lazyListLength is the number of rows treated as on
 * screen, and null turns letter tracking off.
 */
@ExperimentalMaterialApi
@Composable
private fun CategoriesLazyList(
    modifier: Modifier = Modifier,
    contacts: List<Contact>,
    onContactClick: (Contact) -> Unit,
    lazyListLength: Float?
) {
    // Builds one remembered transition state for each letter A to Z, in a fixed order of 26
    // remember calls so each letter keeps its state across recompositions; only A and Z start
    // visible.
    val alfaVisibleStates = ('A'..'Z').map { c ->
        Pair(c.toString(), remember { MutableTransitionState(c == 'A' || c == 'Z') })
    }
    // The fixed 80dp card height is converted to pixels so a card's y offset can be turned into a
    // row index; at density 2.0 this is 160px.
    val itemHeightPx = with(LocalDensity.current) { 80.dp.toPx() }
    Box(modifier) {
        LazyColumn(modifier = Modifier) {
            items(items = contacts, itemContent = { contact ->
                Card(
                    modifier = Modifier
                        .height(80.dp)
                        .onGloballyPositioned { layoutCoordinates ->
                            when (lazyListLength) {
                                null -> {}
                                else -> {
                                    val itemsOnScreen = lazyListLength
                                    val headers = alfaVisibleStates
                                    val currentPos = layoutCoordinates.positionInParent()
                                    // The row index is the offset divided by the card height and
                                    // rounded down; with 160px cards, a card at y=400 gives
                                    // floor(2.5) = 2.
                                    val itemStartIdx = kotlin.math.floor(currentPos.y / itemHeightPx).toInt()

                                    // Show the header letter of contacts that are laid out on screen
                                    if (itemStartIdx + 1 <= itemsOnScreen) {
                                        try {
                                            // The header is found by matching the upper-cased
                                            // first character of the name; a character outside A–Z
                                            // gives -1, and the lookup below then throws
                                            // IndexOutOfBoundsException, while an empty name makes
                                            // first() throw, which the general catch handles.
                                            val headerIdx =
                                                headers.indexOfFirst { it.first == contact.firstName.first().toUpperCase().toString() }

                                            // A card with nonzero laid-out height sets its
                                            // letter's header to show; a zero-height card sets it
                                            // to hide.
                                            if (layoutCoordinates.size.height > 0) {
                                                headers[headerIdx].second.targetState = true
                                            } else {
                                                headers[headerIdx].second.targetState = false
                                            }

                                        } catch (ex: IndexOutOfBoundsException) {
                                            // Failures are logged and swallowed inside the layout
                                            // callback, so a name that matches no letter does not
                                            // stop the list from being laid out.
                                            logD("FirstLetterException: IndexOutOfBounds at idx${itemStartIdx + 3} ${ex}")
                                        } catch (ex: Exception) {
                                            logD("Exception:FirstLetterException: $ex")
                                        }
                                    }
                                }
                            }
                        }
                        .clickable(onClick = { onContactClick(contact) }),
                    shape = RoundedCornerShape(0f),
                    elevation = 1.dp,
                    backgroundColor = if (!isSystemInDarkTheme()) Color(0xFFFFFFFF) else DeepBgDark
                ) {
                    ListItem(
                        text = {
                            Text(
                                text = contact.firstName, modifier = Modifier
                                    .height(48.dp)
                                    .wrapContentHeight(align = Alignment.CenterVertically)
                            )
                        },
                        icon = {
                            Icon(
                                imageVector = Icons.Default.AccountCircle,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize()
                            )
                        },
                        secondaryText = {
                            Text(
                                Italian_spoken, color = TextSecondaryLight
                            )
                        }
                    )
                }
            })
        }
        // The second LazyColumn sits over the contacts in the same Box and holds the letter
        // column, centred vertically with 16dp padding.
        LazyColumn(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each letter fades over 3000 ms with linear easing.
            items(items = alfaVisibleStates) { headerState ->
                val headerSpec = tween<Float>(
                    durationMillis = 3000,
                    easing = LinearEasing
                )
                // A and Z are always composed; any other letter is composed only while its target
                // state is true.
                if (headerState.first == "A" || headerState.first == "Z" || headerState.second.targetState) {
                    FabAnimVisibility(visibilityState = headerState.second, headerSpec) {
                        HeaderLetterComposable(headerLetter = headerState.first)
                    }
                }
            }
        }
    }
}

/**
 * The same 80dp contact cards without letter tracking; tapping a card passes that contact to
 * onContactClick.
 */
@ExperimentalMaterialApi
@Composable
private fun AllContactsLazyList(
    modifier: Modifier = Modifier,
    contacts: List<Contact>,
    onContactClick: (Contact) -> Unit,
) {

    LazyColumn(modifier = modifier) {
        items(items = contacts, itemContent = { contact ->
            Card(modifier = Modifier
                .height(80.dp)
                .clickable(onClick = { onContactClick(contact) }),
                shape = RoundedCornerShape(0f),
                elevation = 1.dp,
                backgroundColor = if (!isSystemInDarkTheme()) Color(0xFFFFFFFF) else DeepBgDark) {
                ListItem(
                    text = {
                        Text(
                            text = contact.firstName, modifier = Modifier
                                .height(48.dp)
                                .wrapContentHeight(align = Alignment.CenterVertically)
                        )
                    },
                    icon = {
                        Icon(
                            imageVector = Icons.Default.AccountCircle,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize()
                        )
                    },
                    secondaryText = {
                        Text(
                            Italian_spoken, color = TextSecondaryLight
                        )
                    }
                )
            }
        })
    }
}

/**
 * Adds a horizontal stroke at the bottom of the [Icon] to indicate the currently selected element.
 */
@Composable
fun BottomNavigationDecorationIcon(
    modifier: Modifier,
    icon: @Composable () -> Unit,
    isSelected: Boolean
) {
    // The Box stacks the stroke canvas over the icon, both at the modifier's size.
    Box(modifier) {
        icon()
        if (isSelected) {
            // The canvas is 28dp wide with 18dp of top padding, and the line is drawn along its
            // bottom edge, 8px thick with round caps, so it sits under the icon.
            Canvas(modifier = Modifier
                .width(28.dp)
                .padding(top = 18.dp)
                .fillMaxHeight(),
                onDraw = {
                    drawLine(
                        color = Color.White,
                        cap = StrokeCap.Round,
                        strokeWidth = 8f,
                        start = Offset(0f, size.height),
                        end = Offset(size.width, size.height)
                    )
                })
        }
    }
}

/**
 * Fixed 28×32dp cell that centres the letter in an 18dp blue circle; it accepts taps, but the
 * click handler does nothing.
 */
@Composable
fun HeaderLetterComposable(headerLetter: String) {
    Column(
        modifier = Modifier
            .width(28.dp)
            .height(32.dp)
            .clickable(onClick = {}),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            textAlign = TextAlign.Center,
            text = headerLetter,
            modifier = Modifier
                .width(18.dp)
                .height(18.dp)
                .clip(CircleShape)
                .background(Color(36, 112, 247, 255))
        )
    }
}

/**
 * Preview of a single letter header showing "A".
 */
@Composable
@Preview
fun HeaderLetterPreview() {
    HeaderLetterComposable(headerLetter = "A")
}

/**
 * Preview of a 24dp contacts icon shown as selected, so the stroke is drawn.
 */
@Composable
@Preview
fun BottomNavigationDecorationIconPreview() {
    BottomNavigationDecorationIcon(modifier = Modifier.size(24.dp),
        icon = {
            Icon(
                modifier = Modifier.fillMaxSize(),
                imageVector = Icons.Filled.ImportContacts,
                contentDescription = "Contacts"
            )
        }, isSelected = true
    )
}

/**
 * One model instance is created when the file loads and is shared by every render of the screen
 * preview.
 */
private val simpleNewMessageModel = NewMessageScreenModel()

/**
 * Preview of the whole new-message screen built from the shared model above.
 */
@Composable
@Preview
fun NewMessageScreenPreview() {
    NewMessageScreen(simpleNewMessageModel)
}
