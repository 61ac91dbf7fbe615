/*
 * Builds the two halves of the drawer header from the current login result: an avatar, and an
 * end-aligned set of name, user name and system name. Both functions read loginResultState.value,
 * so they recompose when it changes. They also read releaseViewModel.account, for the contact id
 * or the system name.
 */
package com.tallera.secure67.screens

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.tallera.secure67.ReleaseViewModel
import com.tallera.secure67.composables.ContactPhotoOrLetter
import com.tallera.secure67.networking.responseClasses.LoginResult

/**
 * Avatar half of the drawer header.
 * Reading loginResultState.value here recomposes the header when the login result changes.
 */
@Composable
fun LoginInfoAvatar(
    loginResultState: State<LoginResult>,
    releaseViewModel: ReleaseViewModel
) {
        // An empty name yields a space as the fallback letter.
        ContactPhotoOrLetter(
            modifier = Modifier
                .shadow(8.dp, shape = CircleShape, clip = false),
            firstLetter = loginResultState.value.data.value.name.firstOrNull() ?: ' ',
            size = 80.dp,
            setImage = releaseViewModel::setContactImage,
            contactId = releaseViewModel.account.contactId,
            pictureVersion  = loginResultState.value.data.value.pictureVersion
        )
}

/**
 * Emits three end-aligned texts with no container of its own, so the caller's layout decides how
 * they are stacked.
 */
@Composable
fun LoginInfoTrailing(
    loginResultState: State<LoginResult>,
    releaseViewModel: ReleaseViewModel
) {
    Text(
        loginResultState.value.data.value.name,
        textAlign = TextAlign.End,
        style = MaterialTheme.typography.h6
    )
    Text(
        loginResultState.value.data.value.userName,
        textAlign = TextAlign.End,
        style = MaterialTheme.typography.subtitle1
    )
    Text(
        releaseViewModel.account.systemName,
        textAlign = TextAlign.End,
        style = MaterialTheme.typography.subtitle1
    )
}
