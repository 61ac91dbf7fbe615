/*
 * Composes three end-aligned text lines for a header: the logged-in person's name as a heading,
 * then the user name and the account's system name as subtitles. The first two are read from the
 * observed login result state, so they recompose when that state changes; the third comes from the
 * view model's account.
 */
package com.tallera.secure68.screens

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.tallera.secure68.ReleaseViewModel
import com.tallera.secure68.networking.responseClasses.LoginResult
import androidx.compose.ui.text.style.TextAlign

class LoginInfoHeaderTexts(
    private val loginResultState: State<LoginResult>,
    private val releaseViewModel: ReleaseViewModel
) {

    @Composable
    operator fun invoke() {
        Text(
            text = loginResultState.value.data.value.name,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.h6
        )
        Text(
            text = loginResultState.value.data.value.userName,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.subtitle1
        )
        Text(
            text = releaseViewModel.account.systemName,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.subtitle1
        )
    }
}
