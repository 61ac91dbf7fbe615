/*
 * Draws the logged-in user's 80dp avatar through ContactPhotoOrLetter.
 */
package com.tallera.secure70.screens

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.composables.ContactPhotoOrLetter
import com.tallera.secure70.networking.resultClasses.LoginResult

@Suppress("FunctionName")
private class LoginInfoHeaderAvatar(
    val loginResultState: State<LoginResult>,
    val releaseViewModel: ReleaseViewModel
) {
    @Composable
    operator fun invoke() {
        // Reading loginResultState.value here makes the avatar recompose whenever the login result
        // changes. The view model is passed as the controller for the contact image. The shadow is
        // circular, but clip = false leaves the content unclipped.
        ContactPhotoOrLetter(
            modifier = Modifier.shadow(elevation = 8.dp, shape = CircleShape, clip = false),
            size = 80.dp,
            data = loginResultState.value,
            contactImageController = releaseViewModel
        )
    }
}
