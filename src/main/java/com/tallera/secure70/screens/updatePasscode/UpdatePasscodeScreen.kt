/*
 * Lets the user replace their passcode by typing the current one, a new one checked against the
 * view model's complexity rules, and the new one again. The three entries live in remembered state
 * here. A derived flag decides whether the Update button and the keyboard Done action are
 * available, and a separate check shows an inline message when the new entry repeats the current
 * one. Submitting goes through updatePasscode, which compares the two new entries itself before
 * handing the old and new values to the view model and turning any reported error into a dialog.
 * System back is swallowed, so leaving goes through the top-bar arrow and appToAccounts.
 */
package com.tallera.secure70.screens.updatePasscode

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.tallera.common.R
import com.tallera.common.composables.ForgotPasscode
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure70.composables.ComplexityRulesField

import kotlinx.coroutines.android.awaitFrame

@Composable
fun UpdatePasscodeScreen(
    updatePasscodeViewModel: UpdatePasscodeViewModel,
    appToAccounts: () -> Unit
) {

    val oldPasscode = remember { mutableStateOf("") }
    val newPasscode = remember { mutableStateOf("") }
    val retypeNewPasscode = remember { mutableStateOf("") }

    // One dialog state is remembered for the whole screen and its DialogDisplay is composed on
    // every pass; updatePasscode sets its dialogs on this same instance.
    val dialogState = remember { MsmDialogState() }
    dialogState.DialogDisplay()

    val errorTextState: MutableState<String?> = remember { mutableStateOf<String?>(null) }
    val errorText = errorTextState.value
    // Recomputed whenever any state it reads changes. It is true only when the new entry differs
    // from the current one and passes the complexity rules, and in that case it also clears the
    // inline error. The retyped entry is not read here, so a mismatch is caught only on submit.
    // Example: current "a1b2" and new "a1b2" give false whatever the rules say.
    val enabled = remember {
        derivedStateOf {
            if (newPasscode.value != oldPasscode.value && updatePasscodeViewModel.passcodeComplexityRules.passesRules(newPasscode.value)) {
                errorTextState.value = null
                return@derivedStateOf true
            }
            return@derivedStateOf false
        }
    }

    // Runs on every recomposition. A non-empty new entry equal to the current one sets the reuse
    // message, and anything else clears it. With both fields empty the message stays off, because
    // an empty new entry never counts as reuse.
    if (newPasscode.value.isNotEmpty() && oldPasscode.value == newPasscode.value) {
        errorTextState.value = "You cannot reuse an old passcode. Please enter a new passcode."
    } else {
        errorTextState.value = null
    }

    val requester = remember { FocusRequester() }
    // Keyed on Unit, so it runs once when the screen enters composition; after two frames have
    // passed it asks for focus on the current-passcode field, which is the field this requester is
    // attached to.
    LaunchedEffect(Unit) {
        awaitFrame()
        awaitFrame()
        requester.safeRequestFocus()
    }

    // The empty handler consumes system back, so the top-bar arrow, which calls appToAccounts, is
    // the exit.
    BackHandler {
        // back navigation is blocked on this screen
    }

    Scaffold(
        scaffoldState = rememberScaffoldState(),
        topBar = {
            TopAppBar(
                title = { Text("Update Passcode") },
                actions = {
                    IconButton(onClick = appToAccounts, content = {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "back"
                        )
                    })
                }
            )
        },
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(Modifier.height(48.dp))

            // textfields
            MsmPasswordTextField(
                modifier = Modifier.focusRequester(requester),
                value = oldPasscode.value,
                onValueChange = { oldPasscode.value = it },
                labelString = "Current passcode",
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next
                )
            )

            ComplexityRulesField(
                complexityRules = updatePasscodeViewModel.passcodeComplexityRules,
                value = newPasscode.value,
                onValueChange = { newPasscode.value = it },
                labelString = "New Passcode",
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next
                )
            )

            // The keyboard offers Done only while the enabled flag is true, and Done runs the same
            // updatePasscode path as the Update button.
            MsmPasswordTextField(
                value = retypeNewPasscode.value,
                onValueChange = { retypeNewPasscode.value = it },
                labelString = stringResource(R.string.retype_new_passcode),
                keyboardOptions = KeyboardOptions(
                    imeAction = if (enabled.value) ImeAction.Done else ImeAction.None
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        updatePasscode(
                            dialogState = dialogState,
                            updatePasscodeViewModel = updatePasscodeViewModel,
                            newPasscode = newPasscode,
                            retypeNewPasscode = retypeNewPasscode,
                            oldPasscode = oldPasscode,
                        )
                    }
                )
            )


            if (errorText != null) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    Icon(
                        imageVector = Icons.Default.Error,
                        contentDescription = "error",
                        tint = Color.Red
                    )

                    Spacer(Modifier.width(8.dp))

                    Text(
                        text = errorText,
                        color = Color.Red,
                        textAlign = TextAlign.Center
                    )
                }
            }

            ForgotPasscode()

            // Disabled until the enabled flag allows it, so a reused or rule-breaking new passcode
            // cannot be submitted from here.
            Button(
                onClick = {
                    updatePasscode(
                        dialogState = dialogState,
                        updatePasscodeViewModel = updatePasscodeViewModel,
                        newPasscode = newPasscode,
                        retypeNewPasscode = retypeNewPasscode,
                        oldPasscode = oldPasscode
                    )
                },
                content = { Text("Update") },
                enabled = enabled.value
            )

        }
    }

}

/**
 * Checks the two new entries locally before anything reaches the view model: a mismatch shows an
 * error dialog and returns. Otherwise the old and new values go to validatePasscode, and each
 * ResultCodes value it reports is shown as a dialog using that code's text. In both cases the
 * dialog's Ok button only dismisses it. Example: new "a1b2" and retype "a1b3" give the mismatch
 * dialog and no view model call.
 */
private fun updatePasscode(
    dialogState: MsmDialogState,
    updatePasscodeViewModel: UpdatePasscodeViewModel,
    newPasscode: MutableState<String>,
    retypeNewPasscode: MutableState<String>,
    oldPasscode: MutableState<String>
) {
    if (newPasscode.value != retypeNewPasscode.value) {
        dialogState.setDialog(
            title = "ERROR",
            text = "New passcodes do not match.",
            button = DialogButton(
                text = "Ok",
                onClick = { dialogState.dismiss() }
            )
        )
        return
    }
    updatePasscodeViewModel.validatePasscode(
        old = oldPasscode.value,
        new = newPasscode.value,
        setPasscodeError = {
            dialogState.setDialog(
                title = "ERROR",
                text = it.text,
                button = DialogButton(
                    text = "Ok",
                    onClick = {
                       dialogState.dismiss()
                    }
                )
            )
        }
    )
}
