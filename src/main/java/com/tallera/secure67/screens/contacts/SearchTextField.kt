/*
 * Renders the single-line search input: its value comes from the caller's searchText and every
 * edit goes back through setSearchText, so the caller owns the state. A trailing SearchIcon clears
 * the text, and a one-time effect focuses the field when it first enters composition.
 */
package com.tallera.secure67.screens.contacts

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
internal fun SearchTextField(searchText: String, setSearchText: (String) -> Unit) {
    // Remembered so the same requester survives recompositions; the modifier and the focus effect
    // must share this one instance.
    val focusRequester = remember { FocusRequester() }

    TextField(
        value = searchText,
        onValueChange = remember(setSearchText) { SetSearchTextAction(setSearchText) },
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .heightIn(min = 0.dp),
        placeholder = { Text("Search") },
        trailingIcon = { SearchIcon(setSearchText) },
        singleLine = true,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            unfocusedIndicatorColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            placeholderColor = LocalContentColor.current.copy(alpha = ContentAlpha.medium),
            cursorColor = LocalContentColor.current,
            trailingIconColor = LocalContentColor.current
        )
    )

    // Keyed on Unit, the effect runs once each time the field enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        SearchFocusEffect(focusRequester).invoke(this)
    }
}
