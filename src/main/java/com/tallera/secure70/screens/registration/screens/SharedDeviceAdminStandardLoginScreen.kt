/*
 * Shows a form where an admin enters a username and password, plus an optional phone number when
 * registering, to register or unregister a shared device. The three values live in remembered
 * Compose state. The button and the keyboard's Done actions both go through registerSharedDevice,
 * which hands the values to registerOrUnregisterDevice only when username and password are both
 * non-empty. The registering flag picks the title, the button text, whether the phone field is
 * shown and which field ends the keyboard's Next chain.
 */
package com.tallera.secure70.screens.registration.screens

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
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.tallera.common.composables.CenterTitleTopBar
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.utils.safeRequestFocus
import kotlinx.coroutines.android.awaitFrame

@Composable
fun SharedDeviceAdminStandardLoginScreen(
    registerOrUnregisterDevice: (String, String, String) -> Unit,
    registering: Boolean
) {
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // While unregistering, the phone field is not shown, so this stays empty and the callback
    // receives an empty string.
    var phoneNumber by remember { mutableStateOf("") }

    val requester = remember { FocusRequester() }
    // Runs once, on the first composition. Waiting one frame lets the username field attach its
    // focus requester before focus is asked for.
    LaunchedEffect(Unit) {
        awaitFrame()
        requester.safeRequestFocus()
    }

    // Only the username and password count toward enabling the button; the phone number plays no
    // part, which keeps it optional.
    val isButtonEnabled by derivedStateOf {
        username.isNotEmpty() && password.isNotEmpty()
    }

    Scaffold(
        topBar = {
            CenterTitleTopBar(title = if (registering) "Admin Register Shared Device" else "Admin Unregister Shared Device")
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .fillMaxSize()
            ,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Spacer(Modifier.height(48.dp))

            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                modifier = Modifier.focusRequester(requester),
                label = { Text("Username") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            MsmPasswordTextField(
                value = password,
                onValueChange = { password = it },
                labelString = "Password",
                keyboardOptions = if (registering) {
                    // When registering, Next moves on to the phone field, and that field ends the
                    // form with Done.
                    KeyboardOptions(imeAction = ImeAction.Next)
                } else {
                    // When unregistering, the password is the last field, so Done submits through
                    // the onDone action below.
                    KeyboardOptions(imeAction = ImeAction.Done)
                },
                keyboardActions = KeyboardActions(onDone = { registerSharedDevice(registerOrUnregisterDevice, username, password, phoneNumber) })
            )

            if (registering) {
                OutlinedTextField(
                    value = phoneNumber,
                    onValueChange = { phoneNumber = it },
                    label = { Text("Phone Number (optional)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { registerSharedDevice(registerOrUnregisterDevice, username, password, phoneNumber) })
                )
            }

            // Disabled until both required fields are filled. The keyboard's Done actions bypass
            // this check, which is why registerSharedDevice repeats it.
            Button(
                onClick = { registerSharedDevice(registerOrUnregisterDevice, username, password, phoneNumber) },
                enabled = isButtonEnabled
            ) {
                Text(if (registering) "Register" else "Unregister")
            }
        }
    }
}

/**
 * Shared by the button and both Done actions. It returns without calling back when the username or
 * password is empty. For example, pressing Done on an empty password field does nothing.
 */
private fun registerSharedDevice(
    registerOrUnregisterDevice: (String, String, String) -> Unit,
    username: String,
    password: String,
    phoneNumber: String
) {
    if (username.isEmpty() || password.isEmpty()) return
    registerOrUnregisterDevice.invoke(username, password, phoneNumber)
}
