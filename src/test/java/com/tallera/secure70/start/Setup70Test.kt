/*
 * Drives account setup for a licence through the Compose UI after a fresh launch, and checks each
 * outcome on screen, in stored config and on the stub server. The @Before step launches the app,
 * submits the licence and waits for the existing-user sign-in screen, so every test starts from
 * that screen. Tests fill labelled fields through type(), which waits for the label before it
 * types, so no input is sent before its screen is up. Results are read back through
 * DataAccess.Config().getAccount(licence), the stub's api9 user records and the recorded call
 * names.
 */
package com.tallera.secure70.start

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.api9

/** Account setup of an API 9 licence from a fresh start: existing and new users. */
class Setup70Test : Release70Test() {
    @Before
    fun enterTheLicence() {
        promptedBefore()
        app = AppLauncher.launch()
        compose.onNode(hasSetTextAction()).performTextInput(licence)
        compose.onNodeWithText("Submit").performClick()
        // Waiting for this button text shows that the licence was accepted and the setup screen is
        // up before any test types into it.
        assertShown("Sign in with Existing User")
    }

    /**
     * Asserting the label first makes the test wait for the field. performTextInput adds to any
     * text the field already holds rather than replacing it.
     */
    private fun type(label: String, text: String) {
        assertShown(label)
        compose.onNodeWithText(label).performTextInput(text)
    }

    @Test
    fun anExistingUserSignsInAndTheReleaseOpensOnTheInbox() {
        type("Username", "lee")
        type("Password", "lee1")
        compose.onNodeWithText("Sign in with Existing User").performClick()

        assertShown("Lab results", "Yes, all normal.")
        val account = DataAccess.Config().getAccount(licence)!!
        // All three fields are compared as one list, so a single failure message shows every
        // mismatch. The expected values are contact id 7 and the credentials typed above.
        assertEquals(listOf(7, "lee", "lee1"), listOf(account.contactId, account.username, account.password))
        // containsAll ignores order and any extra calls, so this checks only that the three
        // requests were made.
        assertTrue(calls().containsAll(listOf("RegisterExistingUser", "Login", "GetThreads")))
    }

    @Test
    fun aPasswordThatBreaksTheRulesIsChangedAtSignIn() {
        type("Username", "pat")
        type("Password", "abc")
        compose.onNodeWithText("Sign in with Existing User").performClick()
        assertShown("Login failed because password does not pass complexity rules")
        compose.onNodeWithText("Ok").performClick()

        type("New password", "abcd1")
        type("Retype password", "abcd9")
        compose.onNodeWithText("Submit Changes").performClick()
        assertShown("New passwords do not match.")
        compose.onNodeWithText("Ok").performClick()
        // The mismatch is caught on the device before anything is stored, so the config still
        // holds no account for this licence.
        assertNull(DataAccess.Config().getAccount(licence))

        // This overwrites the wrong retype value. performTextInput would add to it, and the two
        // passwords would still differ.
        compose.onNodeWithText("Retype password").performTextReplacement("abcd1")
        compose.onNodeWithText("Submit Changes").performClick()
        // Polled with waitUntil because the account may not be stored yet when the click returns.
        assertTrue(waitUntil { DataAccess.Config().getAccount(licence) != null })
        // The changed password must reach both the stub's user record and the locally stored
        // account.
        assertEquals("abcd1", stub.api9.user(1009, "pat")!!.password)
        assertEquals("abcd1", DataAccess.Config().getAccount(licence)!!.password)
    }

    @Test
    fun aWrongPasswordIsRefused() {
        type("Username", "lee")
        type("Password", "nope")
        compose.onNodeWithText("Sign in with Existing User").performClick()

        assertShown("Login failed because of incorrect username or password")
        // A refused login stores no account for the licence.
        assertNull(DataAccess.Config().getAccount(licence))
    }

    @Test
    fun aNewUserRegistersWithAPasscodeThenEntersIt() {
        compose.onNodeWithText("Create an Account").performClick()
        type("Display name", "Kim Nurse")
        type("Email (username)", "kim")
        type("Create Password", "kim12")
        type("Retype password", "kim12")
        type("Create Passcode", "1357")
        type("Retype passcode", "1357")
        compose.onNodeWithText("Submit My Information").performClick()

        // the new account opens its release, which asks for the passcode just set
        assertShown("Group 1009 Passcode")
        // Registration creates this stub user record, which holds the chosen display name,
        // password and passcode.
        val kim = stub.api9.user(1009, "kim")!!
        assertEquals(listOf("Kim Nurse", "kim12", "1357"), listOf(kim.name, kim.password, kim.passcode))
        assertEquals(kim.contactId, DataAccess.Config().getAccount(licence)!!.contactId)
        compose.onNode(hasSetTextAction()).performTextInput("1357")
        compose.onNodeWithText("Go").performClick()
        // The passcode prompt going away shows the code was accepted. The GetThreads call then
        // shows that the inbox loaded.
        assertTrue(waitUntil { !isShown("Group 1009 Passcode") })
        assertTrue("GetThreads" in calls())
    }
}
