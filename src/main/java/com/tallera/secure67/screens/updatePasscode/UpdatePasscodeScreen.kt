/*
 * Lets the user change their passcode in a Compose screen. Three remembered text states hold the
 * current, new and retyped passcodes. A derived flag turns on the Save button and the keyboard
 * Done action once the new passcode differs from the current one and passes the view model's
 * complexity rules. Save and Done both call updatePasscode, which first checks the retyped value
 * and only then hands the old and new passcodes to the view model. Errors appear through a single
 * MsmDialogState that the screen renders on every composition.
 */
package com.tallera.secure67.screens.updatePasscode

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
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
import com.tallera.common.composables.ForgotPasscode
import com.tallera.common.composables.MsmPasswordTextField
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure67.R
import com.tallera.secure67.composables.ComplexityRulesField
import kotlinx.coroutines.android.awaitFrame

@Composable
fun UpdatePasscodeScreen(
    updatePasscodeViewModel: UpdatePasscodeViewModel,
    appToAccounts: () -> Unit
) {
    // Each field's text is remembered across recompositions and starts empty, so the current and
    // new passcodes begin equal until the user types.
    val oldPasscode = remember {
        mutableStateOf("")
    }
    val newPasscode = remember {
        mutableStateOf("")
    }
    val retypeNewPasscode = remember {
        mutableStateOf("")
    }
    // One remembered dialog state is shared by DialogDisplay and every updatePasscode call, so a
    // dialog set from a click handler shows on the next recomposition.
    val dialogState = remember {
        MsmDialogState()
    }
    dialogState.DialogDisplay()

    val (errorText, setErrorText) = remember {
        mutableStateOf<String?>(null)
    }
    // Recomputes whenever either passcode state changes. With current "1234" and new "1234" it
    // yields false. With new "5678", and if the rules accept it, it yields true and also clears
    // any error text.
    val enabled by remember {
        derivedStateOf {
            if(newPasscode.value != oldPasscode.value
                && updatePasscodeViewModel.passcodeComplexityRules.passesRules(newPasscode.value)) {
                setErrorText(null)
                true
            } else {
                false
            }
        }
    }

    // Runs on every composition. An empty new passcode never triggers the reuse message, even
    // though it equals the empty current one at start.
    if(newPasscode.value.isNotEmpty() && oldPasscode.value == newPasscode.value) {
        setErrorText("You cannot reuse an old passcode. Please enter a new passcode.")
    } else {
        setErrorText(null)
    }

    val requester = remember { FocusRequester() }
    // Keyed on Unit, so this runs once when the screen enters composition and moves focus to the
    // current passcode field through the requester attached there.
    LaunchedEffect(Unit) {
        // wait two frames before requesting focus
        awaitFrame()
        awaitFrame()
        requester.safeRequestFocus()
    }

    // Installed disabled, so it consumes no system back presses. The top bar's "<" button is the
    // screen's own way back, through appToAccounts.
    BackHandler(enabled = false) { }
    Scaffold(
        topBar = { TopAppBar(title = { Text("Changing Passcode") }, actions = {
            IconButton(content = {
                Text("<")
            }, onClick = {
                appToAccounts()
            })
        }) },
        scaffoldState = rememberScaffoldState(),
        content = {
            Column(Modifier.padding(it).verticalScroll(rememberScrollState()).fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                Spacer(modifier = Modifier.height(48.dp))
                // Carries the focus requester, so this is the field that gets initial focus. Next
                // moves input on to the new passcode field.
                MsmPasswordTextField(
                    value = oldPasscode.value,
                    onValueChange = { oldPasscode.value = it },
                    labelString = "Current passcode",
                    modifier = Modifier.focusRequester(requester),
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Next
                    )
                )

                // Gets the same rules object that the enabled flag checks, so what this field
                // shows matches when Save becomes available.
                ComplexityRulesField(
                    complexityRules = updatePasscodeViewModel.passcodeComplexityRules,
                    value = newPasscode.value,
                    onValueChange = { newPasscode.value = it },
                    labelString = "New Passcode",
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Next
                    )
                )

                // Done is offered only while enabled is true. Otherwise the action is None, so
                // pressing the keyboard action cannot submit a passcode that fails the rules.
                MsmPasswordTextField(
                    value = retypeNewPasscode.value,
                    onValueChange = { retypeNewPasscode.value = it },
                    labelString = stringResource(R.string.retype_new_passcode),
                    keyboardActions = KeyboardActions (onDone = {
                        updatePasscode(
                            dialogState = dialogState,
                            model = updatePasscodeViewModel,
                            newPasscode = newPasscode,
                            retypeNewPasscode = retypeNewPasscode,
                            oldPasscode = oldPasscode
                        )
                    }),
                    keyboardOptions = KeyboardOptions (
                        imeAction = if(enabled) ImeAction.Done else ImeAction.None
                    )
                )

                // errorText is set only in the reuse case above, so this row shows only while the
                // new passcode is non-empty and equal to the current one.
                if(errorText != null) {
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        Icon(
                            Icons.Filled.Error,
                            contentDescription = "error",
                            tint = Color.Red
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = errorText,
                            modifier = Modifier,
                            color = Color.Red,
                            textAlign = TextAlign.Center
                            )
                    }
                }

                ForgotPasscode()

                // Shares the same submit path and the same enabled condition as the keyboard Done
                // action on the retype field.
                Button(
                    enabled = enabled,
                    onClick = {
                        updatePasscode(
                            dialogState = dialogState,
                            model = updatePasscodeViewModel,
                            newPasscode = newPasscode,
                            retypeNewPasscode = retypeNewPasscode,
                            oldPasscode = oldPasscode
                        )
                    },
                    content = {
                        Text(text = "Save")
                    }
                )
            }
        }
    )
}

/**
 * Reads the live text states when it is called, not values captured earlier. Nothing here clears
 * the fields, on error or otherwise.
 */
private fun updatePasscode(
    dialogState: MsmDialogState,
    model: UpdatePasscodeViewModel,
    newPasscode: MutableState<String>,
    retypeNewPasscode: MutableState<String>,
    oldPasscode: MutableState<String>
) {
    // The retyped value is checked locally before the view model is involved. For example, new
    // "5678" with retype "5679" shows the mismatch dialog and never calls validatePasscode.
    if(newPasscode.value != retypeNewPasscode.value) {
        dialogState.setDialog("ERROR", "New passcodes do not match.", null, DialogButton(
            text = "Ok",
            onClick = { dialogState.dismiss() }
        ))
    } else {
        // Passes a callback that, whenever the view model calls it, shows the given text in an
        // ERROR dialog whose Ok button dismisses it.
        model.validatePasscode(oldPasscode.value, newPasscode.value) {
            dialogState.setDialog("ERROR", it.text, null, DialogButton(
                text = "Ok",
                onClick = { dialogState.dismiss() }
            ))
        }
    }
}
