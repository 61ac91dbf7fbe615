/*
 * Builds the passcode-change form in Compose: three remembered text states hold the current
 * passcode, the new one and its retyped copy, and each edit recomposes the screen. The new
 * passcode is checked live against the view model's complexity rules and against the current
 * passcode, and the result drives both an inline error line and whether submitting is allowed.
 * Submitting, by button or by the keyboard's Done action, goes through the local updatePasscode
 * function, which compares the two new entries before handing the current and new passcode to the
 * view model. Failures from either step are shown through one remembered dialog state.
 */
package com.tallera.secure68.screens.updatePasscode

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
import androidx.compose.material.icons.filled.Error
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
import com.tallera.secure68.R
import com.tallera.secure68.composables.ComplexityRulesField

import kotlinx.coroutines.android.awaitFrame

@Composable
fun UpdatePasscodeScreen(updatePasscodeViewModel: UpdatePasscodeViewModel, appToAccounts: () -> Unit){


    var oldPasscode by remember { mutableStateOf("") }
    var newPasscode by remember{ mutableStateOf("") }
    var retypeNewPasscode by remember{ mutableStateOf("") }
    // Remembered so that setDialog and dismiss in updatePasscode act on the same instance that
    // DialogDisplay is called on during every composition.
    val dialogState = remember { MsmDialogState() }
    dialogState.DialogDisplay()

    val (errorText: String?, setErrorText) = remember{ mutableStateOf<String?>(null) }
    // Recomputes when the state it reads changes, such as oldPasscode and newPasscode; the retyped
    // entry is not read here and is only compared on submit. Example: old "1234" with new "1234"
    // gives false whatever the rules say, while any new value that differs and passes the rules
    // gives true and also clears the inline error.
    val enabled: Boolean by remember {
        derivedStateOf {
            val equalOld = newPasscode == oldPasscode
            if(!equalOld && updatePasscodeViewModel.passcodeComplexityRules.passesRules(newPasscode)) {
                setErrorText(null)
                true
            }
            else false
        }
    }

    // Runs on every composition, so the inline error follows the current entries: old "1234" with
    // new "1234" sets the reuse message, and an empty new passcode clears it even when the old one
    // is empty too.
    if(newPasscode.isNotEmpty() && oldPasscode == newPasscode)
        setErrorText("You cannot reuse an old passcode. Please enter a new passcode.")
    else
        setErrorText(null)


    // Attached below to the current-passcode field, so that field is the one that receives focus
    // when the screen opens.
    val focusRequester = remember{ FocusRequester() }

    // wait two frames so the field is attached before requesting focus
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so this wait and the focus request happen once when the
        // screen enters composition, not on each keystroke.
        awaitFrame()
        awaitFrame()
        focusRequester.safeRequestFocus()
    }

    BackHandler(false) {}

    // The two new entries are compared first, so the view model only receives a new passcode that
    // was typed the same way twice; otherwise the mismatch dialog is shown and nothing is sent.
    // The view model's callback argument supplies the dialog text through its text property, and
    // each dialog's Ok button dismisses the shared dialog state.
    fun updatePasscode(){
        if(newPasscode == retypeNewPasscode){
            updatePasscodeViewModel.validatePasscode(oldPasscode, newPasscode){
                dialogState.setDialog("ERROR", it.text, null, DialogButton("Ok", onClick = { dialogState.dismiss() }))
            }
        }
        else dialogState.setDialog("ERROR", "New passcodes do not match.", null, DialogButton("Ok", onClick = { dialogState.dismiss() }))

    }



    // The top bar's action only calls appToAccounts; the title, icon and button label come from
    // ComposableSingletonsUpdatePasscodeScreen.
    Scaffold(
        topBar = {
            TopAppBar(title = ComposableSingletonsUpdatePasscodeScreen.updatePasscodeTitle, actions = { IconButton(onClick = { appToAccounts() }, content = ComposableSingletonsUpdatePasscodeScreen.accountsIcon) })
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .verticalScroll(
                        rememberScrollState()
                    )
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(48.dp))
                MsmPasswordTextField(
                    modifier = Modifier.focusRequester(focusRequester),
                    value = oldPasscode,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    onValueChange = {passcode -> oldPasscode = passcode},
                    labelString = "Current passcode")
                // Passed the same rules object that enabled tests newPasscode against.
                ComplexityRulesField(
                    value = newPasscode,
                    onValueChange = {passcode -> newPasscode = passcode},
                    labelString = "New Passcode",
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    complexityRules = updatePasscodeViewModel.passcodeComplexityRules
                )
                // The Done key is offered only while enabled is true, so the keyboard route to
                // updatePasscode follows the same condition as the button below.
                MsmPasswordTextField(
                    value = retypeNewPasscode,
                    onValueChange = {passcode -> retypeNewPasscode = passcode},
                    labelString = stringResource(id = R.string.retype_new_passcode),
                    keyboardOptions = KeyboardOptions(imeAction = if(enabled) ImeAction.Done else ImeAction.None),
                    keyboardActions = KeyboardActions(onDone = {
                        updatePasscode()
                    })
                )
                // Shown only while errorText is non-null, which happens only in the reuse case set
                // above.
                errorText?.let { error -> Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                    //red exclamation icon
                    Icon(imageVector = Icons.Default.Error, contentDescription = "error", tint = Color.Red)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = error,
                        color = Color.Red,
                        textAlign = TextAlign.Center
                    )
                } }
                ForgotPasscode()
                // Disabled until enabled is true; a mismatched retype can still reach
                // updatePasscode and is caught there.
                Button(
                    onClick = { updatePasscode() },
                    enabled = enabled,
                    content = ComposableSingletonsUpdatePasscodeScreen.updatePasscodeLabel
                )
            }
        }
    )



}
