/*
 * Drives an MsmDialogState through a Compose test rule. A dialog set with two buttons must show
 * its message, each button must run its own onClick, and dismiss must remove the dialog.
 * setDialogResultCode must then show the text of the given ResultCodes entry.
 */
package com.tallera.common.models

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tallera.common.enums.ResultCodes
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MsmDialogStateTest {
    /**
     * Order -2 makes this rule run outside the compose rule, which keeps the default order.
     */
    @get:Rule(order = -2)
    val composeDispatcherResumed = AppLauncher.composeDispatcherResumed()

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test fun dialogShowsItsButtonsAndClosesOnDismiss() {
        val state = MsmDialogState()
        var retried = 0
        rule.setContent { state.DialogDisplay() }
        state.setDialog("ERROR", "Problem with license", DialogButton("Retry", onClick = { retried++ }), DialogButton("Ok", onClick = { state.dismiss() }))
        rule.onNodeWithText("Problem with license").assertExists()
        rule.onNodeWithText("Retry").performClick()
        assertEquals(1, retried)
        // The Ok button's onClick calls dismiss, so after the click the message node must be gone.
        rule.onNodeWithText("Ok").performClick()
        rule.onNodeWithText("Problem with license").assertDoesNotExist()

        state.setDialogResultCode(ResultCodes.NoCustomer, DialogButton("Ok", onClick = { state.dismiss() }))
        // The dialog for a result code must show that entry's text property.
        rule.onNodeWithText(ResultCodes.NoCustomer.text).assertExists()
    }
}
