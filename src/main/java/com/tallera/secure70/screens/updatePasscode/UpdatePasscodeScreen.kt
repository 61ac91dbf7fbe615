package com.tallera.secure70.screens.updatePasscode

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
fun UpdatePasscodeScreen(
    viewModel: UpdatePasscodeViewModel
) {
    // Held with remember, so the typed text survives recomposition but not a configuration change
    // or leaving the screen.
    var oldPasscode by remember { mutableStateOf("") }
    var newPasscode by remember { mutableStateOf("") }
    // Null means no error. Only the view model's callback writes this, with the failure's result
    // code.
    var passcodeError by remember { mutableStateOf<ResultCodes?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { SingleLineTextWithEllipsis("Update passcode") },
                navigationIcon = { Icon(imageVector = Icons.Filled.ManageAccounts, contentDescription = "accounts") }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            // Both fields read the same error state, so any failure marks the old and new passcode
            // alike.
            OutlinedTextField(
                value = oldPasscode,
                onValueChange = { oldPasscode = it },
                isError = passcodeError != null
            )
            OutlinedTextField(
                value = newPasscode,
                onValueChange = { newPasscode = it },
                isError = passcodeError != null
            )
            // Sends the text exactly as typed, including empty strings. Any checking happens in
            // the change call.
            Button(onClick = {
                viewModel.validatePasscode(oldPasscode, newPasscode) { passcodeError = it }
            }) {
                Text("Update passcode")
            }
        }
    }
}
