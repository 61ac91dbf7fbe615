/*
 * Shows a centered, scrollable passcode form that keeps the typed passcode in local Compose state
 * and passes it to a ComplexityRulesField along with the given rules. Each keystroke updates that
 * state and recomposes the screen. Recomposing runs passesRules again to decide whether the
 * keyboard Done action and the Send button are offered. Either one hands the current passcode to
 * validatePasscode.
 */
package com.tallera.secure70.screens.registration.screens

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tallera.secure70.composables.ComplexityRulesField
import com.tallera.secure70.networking.resultClasses.ComplexityRules

@Composable
fun EnterPasscodeScreen(complexityRules: ComplexityRules, validatePasscode: (value: String) -> Unit) {
    // remember keeps the text across recompositions; it starts empty, so the button starts
    // disabled unless passesRules accepts an empty string.
    var passcode by remember { mutableStateOf("") }
    // The Scaffold's content padding, received as it, is applied to the Column so the form sits
    // inside the scaffold's content area.
    Scaffold(
        topBar = {},
        content = {
            Column(
                modifier = Modifier.padding(it)
                    .verticalScroll(rememberScrollState())
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The fixed 48 dp spacer adds room above the field within the vertically centered
                // column.
                Spacer(Modifier.height(48.dp))
                ComplexityRulesField(
                    Modifier,
                    complexityRules,
                    passcode,
                    {
                        // Storing the new text triggers recomposition, which works out the IME
                        // action and the button's enabled state again from the updated value.
                        passcode = it
                    },
                    "Passcode",
                    // The done action is only offered once the passcode satisfies the rules
                    KeyboardOptions(
                        imeAction = if (complexityRules.passesRules(passcode)) ImeAction.Done else ImeAction.None
                    ),
                    KeyboardActions(onDone = { validatePasscode(passcode) })
                )
                // Both this button and the Done action read passcode when they are invoked, so
                // they submit the value current at that moment.
                Button(
                    enabled = complexityRules.passesRules(passcode),
                    onClick = { validatePasscode(passcode) },
                    content = {
                        Text(text = "Send", fontSize = 18.sp)
                    }
                )
            }
        }
    )
}
