package com.tallera.secure67.screens

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

import com.tallera.secure67.ReleaseViewModel
import com.tallera.secure67.composables.ContactPhotoOrLetter
import com.tallera.secure67.networking.responseClasses.LoginResult

private class LoginInfoHeaderContent(
    private val loginResultState: State<LoginResult>,
    private val releaseViewModel: ReleaseViewModel
    ) {
    /**
     * Reading loginResultState.value here recomposes the header when the login result changes.
     */
    @Composable operator fun invoke(){
        ContactPhotoOrLetter(
            modifier = Modifier
                .shadow(8.dp, shape = CircleShape, clip = false),
            firstCharacterOfTrim = loginResultState.value.data.value.name.first(),
            size = 80.dp,
            onResponse = releaseViewModel::setContactImage,
            contactId = releaseViewModel.account.contactId,
            pictureVersion  = loginResultState.value.data.value.pictureVersion
        )
    }
}
