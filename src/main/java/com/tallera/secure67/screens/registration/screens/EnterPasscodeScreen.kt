/*
 * Shows a passcode entry screen that holds the typed text in local Compose state and passes it to
 * the caller through validatePasscode. Each edit from ComplexityRulesField updates that state,
 * which recomposes the screen and checks the text against complexityRules again. Both the keyboard
 * Done action and the Submit button are offered only when the text passes those rules. Both send
 * the current text through the same callback.
 */
package com.tallera.secure67.screens.registration.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.tallera.secure67.composables.ComplexityRulesField
import com.tallera.secure67.networking.responseClasses.ComplexityRules

/**
 * The screen makes no other check on the passcode, so the caller's validatePasscode decides what
 * happens next.
 */
@Composable
fun EnterPasscodeScreen(
    complexityRules: ComplexityRules,
    validatePasscode: (String) -> Unit
) {
    // Starts empty, so the Submit button starts disabled unless the rules accept an empty string.
    var passcode by remember { mutableStateOf("") }
    // The Scaffold's padding is applied to the Column, so the content is placed below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Enter Passcode") })
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(
                modifier = Modifier
                    .height(48.dp)
            )
            ComplexityRulesField(
                complexityRules = complexityRules,
                value = passcode,
                onValueChange = { new -> passcode = new },
                labelString = "Passcode",
                keyboardOptions = KeyboardOptions(
                    // Only offer the Done action once the passcode satisfies the rules
                    imeAction = if (complexityRules.passesRules(passcode))
                        ImeAction.Done else ImeAction.None
                ),
                keyboardActions = KeyboardActions(
                    onDone = { validatePasscode(passcode) }
                )
            )
            // Uses the same passesRules check as the IME action, so the button and the keyboard
            // are offered under the same condition.
            Button(
                onClick = { validatePasscode(passcode) },
                enabled = complexityRules.passesRules(passcode)
            ) {
                Text("Submit")
            }
        }
    }
}
