/*
 * Shows a change-password form with two outlined fields, one for the old password and one for the
 * new, and a button that hands both values to the view model's validatePasscode. Any ResultCodes
 * value the view model reports back through the callback is stored in passwordError, and while it
 * is non-null both fields are drawn in the error state.
 */
package com.tallera.secure70.screens.updatePassword

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.tallera.common.composables.SingleLineTextWithEllipsis
import com.tallera.common.enums.ResultCodes

@Composable
fun UpdatePasswordScreen(
    viewModel: UpdatePasswordViewModel
) {
    var oldPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    // Null means no error; the only place it is set is the callback passed to validatePasscode on
    // the button press.
    var passwordError by remember { mutableStateOf<ResultCodes?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { SingleLineTextWithEllipsis("Change password") },
                navigationIcon = { Icon(imageVector = Icons.Filled.ManageAccounts, contentDescription = "accounts") }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            OutlinedTextField(
                value = oldPassword,
                onValueChange = { oldPassword = it },
                isError = passwordError != null
            )
            OutlinedTextField(
                value = newPassword,
                onValueChange = { newPassword = it },
                isError = passwordError != null
            )
            // The field values are read when the button is pressed, so the call gets whatever was
            // typed at that moment.
            Button(onClick = {
                viewModel.validatePasscode(oldPassword, newPassword) { passwordError = it }
            }) {
                Text("Change password")
            }
        }
    }
}
