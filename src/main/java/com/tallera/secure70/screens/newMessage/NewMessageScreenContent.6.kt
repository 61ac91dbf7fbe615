package com.tallera.secure70.screens.newMessage

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color

// Contact search field with a clear button, focus handling and back-press handling.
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
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        if (searchFocused) {
            // Composed only while the search is focused, so a back press then clears focus instead
            // of leaving the screen. Unlike the button, it does not call changeSearchFocus(false)
            // and relies on onFocusEvent to report the loss of focus.
            BackHandler(true) {
                clearFocus()
            }
            // Sets the focus flag directly as well as clearing focus.
            IconButton(onClick = {
                clearFocus()
                changeSearchFocus(false)
            }) {
                Icon(Icons.Default.ArrowBackIosNew, "Cancel focus", tint = Color.Black)
            }
        }

        // The caller's modifier goes on the field, not the row. weight(1f) lets the field take the
        // width left beside the back button. onFocusEvent reports every focus change to the
        // caller.
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            label = { Text("Search") },
            modifier = modifier
                .weight(1f)
                .onFocusEvent { changeSearchFocus(it.isFocused) }
                .fillMaxWidth(),
            trailingIcon = {
                Icon(
                    imageVector = Icons.Default.Cancel,
                    contentDescription = "Clear search",
                    modifier =
                    Modifier.clickable {
                        // Clearing empties the text but leaves focus unchanged.
                        onSearchTextChange("")
                    }
                )
            },
            keyboardOptions = keyboardOptions,
            colors = TextFieldDefaults.outlinedTextFieldColors(backgroundColor = MaterialTheme.colors.surface)
        )
    }
}
