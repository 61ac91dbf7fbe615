package com.tallera.secure70.screens.registration.screens

import androidx.compose.runtime.Composable
import com.tallera.common.composables.CenterTitleTopBar

/**
 * The top bar of the account registration screens.
 */
@Composable
fun RegistrationTopBar() {
    CenterTitleTopBar(title = "Register")
}
