/*
 * Shows a scrollable form where the user types an account ID and submits it to
 * RegisterLicenseViewModel. Submission happens either from the keyboard's Done action or from the
 * Submit button, and both trim the text first. The entered text is held in saveable state, and the
 * field is focused once, after the first frame. The top bar offers a back arrow to the accounts
 * view only when configured accounts exist. The dialog and loading displays come from the view
 * model's state, and the help link uses the same dialog state to show a message with an Ok button.
 */
package com.tallera.secure.registration

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.tallera.common.composables.CenterTitleTopBar
import com.tallera.common.composables.versionClick
import com.tallera.common.composables.versionCode
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.DialogButton
import com.tallera.common.utils.safeRequestFocus
import com.tallera.secure.R

import kotlinx.coroutines.android.awaitFrame

@Composable
fun RegisterLicenseScreen(registerLicenseViewModel: RegisterLicenseViewModel) {
    // Remembered so that the requester attached to the text field is the same instance that the
    // launched effect later asks for focus.
    val focusRequester = remember { FocusRequester() }
    // TextFieldValue.Saver lets the text, selection and cursor survive configuration changes;
    // plain remember would lose a partly typed ID on rotation.
    val textFieldValueState = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
    val textFieldValue by textFieldValueState
    // Stores the whole TextFieldValue rather than only its text, so the keyboard's selection and
    // composition state are kept between edits.
    val onValueChange = { newText: TextFieldValue -> textFieldValueState.value = newText }

    // Passes the trimmed entry on to the view model
    fun licenseEntered(model: RegisterLicenseViewModel, it: String) {
        model.licenseEntered(it.trim())
    }

    // The Unit key runs this effect only on the first composition, not on every recomposition.
    LaunchedEffect(Unit) {
        // awaitFrame suspends until the next frame, so the field has been laid out with its
        // focusRequester attached before focus is requested.
        awaitFrame()
        focusRequester.safeRequestFocus()
    }
    // DataAccess.Config() is read on every recomposition; with at least one account the user gets
    // a back arrow to appToAccounts, and with none there is no way back, only a centred title.
    Scaffold(topBar = {
        if(DataAccess.Config().accounts.isNotEmpty())
            TopAppBar(
                title = {  },
                actions = {
                    IconButton(onClick = { registerLicenseViewModel.appToAccounts() }) {
                        Icon(
                            painter = painterResource(R.drawable.back_arrow),
                            contentDescription = "Back"
                        )
                    }
                }
            )
         else
            CenterTitleTopBar(title = "Add New Account")
    }) { padding ->
        registerLicenseViewModel.dialogState.DialogDisplay()
        // These are composed on every recomposition, so whether a dialog or spinner appears
        // depends entirely on view model state.
        registerLicenseViewModel.loadingQueue.Loading()
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(8.dp))
            // The border is added only in the light theme; because border comes before background
            // and padding in the chain, it outlines the full 90% width box while the padding
            // insets only the image.
            Image(
                painter = painterResource(R.drawable.secure_messages_banner),
                contentDescription = "banner",
                modifier = Modifier
                    .then(
                        if(MaterialTheme.colors.isLight)
                            Modifier.border(4.dp, Color(0xFF091833), shape = RoundedCornerShape(8.dp))
                        else
                            Modifier
                    )
                    .fillMaxWidth(0.9f)
                    .background(Color(0xFFE1EFFB), RoundedCornerShape(8.dp))
                    .padding(horizontal = 40.dp, vertical = 8.dp)
            )
            Spacer(Modifier.height(8.dp))
            // singleLine keeps newlines out of the entry and makes ImeAction.Done the key that
            // submits.
            OutlinedTextField(value= textFieldValue,
                onValueChange = onValueChange,
                label = { },
                modifier = Modifier.focusRequester(focusRequester),
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = {
                    licenseEntered(registerLicenseViewModel, textFieldValue.text)
                }),
                singleLine = true)
            Spacer(Modifier.height(8.dp))
            // Reads textFieldValue at click time, so the button submits the same current text as
            // the Done action.
            Button(onClick = {
                licenseEntered(registerLicenseViewModel, textFieldValue.text)
            }) { Text("Submit") }
            Spacer(Modifier.height(8.dp))
            Text(text = "Forgot your Account ID/Email Registration?",
                modifier = Modifier
                    .padding(8.dp)
                    .clickable {
                        // Reuses the screen's dialogState, so the help message appears in the
                        // DialogDisplay composed above, and its Ok button clears it through the
                        // same state.
                        registerLicenseViewModel.dialogState.setDialog(
                            "Forgot Account ID",
                            "Please contact your local system administrator to receive your Account ID. If you are using Email Registration, please return to your email and click on the registration link. If you do not have an email with a registration link or it has expired, please contact your local system administrator to receive a new registration link.",
                            null,
                            DialogButton("Ok") {
                                registerLicenseViewModel.dialogState.dismiss()
                            }
                        )
                    },
                color = MaterialTheme.colors.primary,
                textDecoration = TextDecoration.Underline,
                textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            // The same version literal is passed to both versionCode and versionClick, so changing
            // one without the other makes the shown version disagree with the click handler.
            Text(text = "Version ${versionCode("7.0.5.3")}", modifier = Modifier.versionClick("7.0.5.3"))
        }
    }
}
