/*
 * Renders a single-line search text field with a clear button, and asks for focus when it first
 * enters composition. It holds no text of its own: the caller owns searchText and gets every edit
 * through SetSearchTextAction. The clear button uses the same setter, so typing and clearing both
 * update one piece of caller state.
 */
package com.tallera.secure68.screens.contacts

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun ContactsSearchField(searchText: String, setSearchText: (String) -> Unit) {
    // The FocusRequester is remembered, so the one attached to the modifier stays the same one
    // that the launched effect focuses across recompositions.
    val focusRequester = remember { FocusRequester() }
    val searchModifier = Modifier
        .fillMaxWidth()
        .focusRequester(focusRequester)
        .heightIn(min = 0.dp)
    TextField(
        value = searchText,
        onValueChange = remember(setSearchText) { SetSearchTextAction(setSearchText) },
        modifier = searchModifier,
        placeholder = { Text("Search") },
        trailingIcon = { SearchClearButton(setSearchText) },
        singleLine = true,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            unfocusedIndicatorColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            placeholderColor = LocalContentColor.current.copy(alpha = ContentAlpha.medium),
            cursorColor = LocalContentColor.current,
            trailingIconColor = LocalContentColor.current
        ),
    )
    // Focus the search field as soon as it is shown
    LaunchedEffect(Unit) { requestSearchFocus(focusRequester) }
}
