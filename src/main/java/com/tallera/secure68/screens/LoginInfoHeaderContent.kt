package com.tallera.secure68.screens

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

import com.tallera.secure68.ReleaseViewModel
import com.tallera.secure68.composables.ContactPhotoOrLetter
import com.tallera.secure68.networking.responseClasses.LoginResult

@Composable
fun LoginInfoHeaderContent(
  loginResultState: State<LoginResult>,
  releaseViewModel: ReleaseViewModel
) {
  // An empty name gives a blank letter. clip = false lets the shadow follow the circle without
  // clipping the photo to it.
  ContactPhotoOrLetter(modifier = Modifier.shadow(elevation = 8.dp, shape = CircleShape, clip = false),
    firstLetter = loginResultState.value.data.value.name.firstOrNull() ?: ' ', // need first letter of name
    size = 80.dp,
    setImage = releaseViewModel::setContactImage,
    contactId = releaseViewModel.account.contactId,
    pictureVersion = loginResultState.value.data.value.pictureVersion,
  )
}
