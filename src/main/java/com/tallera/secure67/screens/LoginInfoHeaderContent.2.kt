package com.tallera.secure67.screens

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextAlign
import com.tallera.secure67.ReleaseViewModel
import com.tallera.secure67.networking.responseClasses.LoginResult

/**
 * Shows three right-aligned lines: display name, user name, then the account's system name.
 * Reading loginResultState.value redraws them when the login result changes.
 */
@Composable
fun LoginInfoHeaderContent(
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
