/*
 * Shows an underlined, centered prompt that asks whether the user forgot their password or
 * passcode; tapping it opens a dialog telling them to contact their admin. ForgotPassword and
 * ForgotPasscode only pick the Forgot entry. ForgotPass keeps a remembered dialog state, which it
 * draws on every composition and fills on a click, and the dialog's Ok button dismisses it.
 */
package com.tallera.common.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.capitalizeFirstLetters

@Composable
fun ColumnScope.ForgotPassword() {
    ForgotPass(Forgot.Password)
}

@Composable
fun ColumnScope.ForgotPasscode() {
    ForgotPass(Forgot.Passcode)
}

@Composable
fun ColumnScope.ForgotPass(type: Forgot) {
    // The state is remembered so that a dialog set by a click survives recomposition;
    // DialogDisplay draws whatever the state currently holds.
    val msmDialogState = remember { MsmDialogState() }
    msmDialogState.DialogDisplay()
    Text(
        "Forgot ${type.value.capitalizeFirstLetters()}?",
        modifier = Modifier
            .padding(16.dp)
            .align(Alignment.CenterHorizontally)
            .clickable {
                msmDialogState.setDialog(
                    "Forgot ${type.value.capitalizeFirstLetters()}",
                    "Please contact your admin if you have forgotten or do not know your ${type.value}.",
                    null, DialogButton("Ok") {
                        msmDialogState.dismiss()
                    })
            },
        color = MaterialTheme.colors.primaryVariant,
        textDecoration = TextDecoration.Underline
    )
}
