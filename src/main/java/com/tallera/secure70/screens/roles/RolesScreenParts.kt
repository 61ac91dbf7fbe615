package com.tallera.secure70.screens.roles

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Create
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.SingleLineTextWithEllipsis

/** Title of the roles screen's top bar. */
@Composable
fun RolesScreenTitle() {
    SingleLineTextWithEllipsis("Roles")
}

/** Icon of the button that starts a new message to the selected recipients. */
@Composable
fun RolesScreenFabIcon() {
    Icon(Icons.Default.Create, contentDescription = "New message")
}

/** Icon of the button that closes the role search. */
@Composable
fun RolesScreenBackIcon() {
    Icon(Icons.Default.ArrowBack, contentDescription = "Close search")
}

/** Label of the role search field. */
@Composable
fun RolesScreenTextFieldLabel() {
    Text("Search roles")
}

/** Clears the search text; shown only while there is text to clear. */
@Composable
fun RolesCardTrailingIcon(searchText: String, setSearchText: (String) -> Unit) {
    if (searchText.isNotEmpty()) {
        Icon(
            Icons.Default.Cancel, "Clear search",
            modifier = Modifier.clickable { setSearchText("") }
        )
    }
}

/** Shown under an expanded role that has no contacts. */
@Composable
fun NoContactsItem() {
    Text(
        "No contacts for role",
        modifier = Modifier
            .padding(8.dp)
            .alpha(0.6f)
            .fillMaxWidth(),
        textAlign = TextAlign.Center
    )
}
