/*
 * Shows a passcode entry screen that checks what the user types against the given complexity rules
 * and hands the passcode to validatePasscode. The typed text lives in local Compose state. Each
 * keystroke recomposes the screen, which re-runs passesRules. There are two submit paths, the
 * keyboard Done action and the button, and both are offered only while that check passes.
 */
package com.tallera.secure68.screens.registration.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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

import com.tallera.secure68.composables.ComplexityRulesField
import com.tallera.secure68.networking.responseClasses.ComplexityRules

@Composable
fun EnterPasscodeScreen(
    complexityRules: ComplexityRules,
    validatePasscode: (String) -> Unit
) {
    // Held with remember, so the text survives recomposition but is not saved across configuration
    // changes; it starts empty, so the initial enabled state depends on what passesRules returns
    // for "".
    var passcode by remember { mutableStateOf("") }
    Scaffold(
        topBar = { TopAppBar(title = { Text("Enter Passcode") }) }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Spacer(Modifier.height(48.dp))
            // The keyboard shows Done only while the rules pass and shows None otherwise. onDone
            // calls validatePasscode without re-checking the rules.
            ComplexityRulesField(
                complexityRules = complexityRules,
                value = passcode,
                onValueChange = { passcode = it },
                labelString = "Passcode",
                keyboardOptions = KeyboardOptions(
                    imeAction = if (complexityRules.passesRules(passcode)) ImeAction.Done else ImeAction.None
                ),
                keyboardActions = KeyboardActions(onDone = { validatePasscode(passcode) })
            )
            // The enabled flag repeats the same passesRules check, so a click can only submit a
            // passcode that currently satisfies the rules.
            Button(
                onClick = { validatePasscode(passcode) },
                enabled = complexityRules.passesRules(passcode)
            ) {
                Text("Submit")
            }
        }
    }
}
