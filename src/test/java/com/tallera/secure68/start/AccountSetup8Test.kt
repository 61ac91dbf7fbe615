/*
 * Covers account setup and later sign-ins of an API 8 licence from the app's start: an existing
 * user logging in, a new user registering, stored passwords that are accepted or refused, and the
 * passcode lock. Tests type into labelled fields, wait for text, then check the account saved in
 * DataAccess.Config and the names of calls recorded on api8's side. The first two tests open the
 * setup screen; the others start with an account already present.
 */
package com.tallera.secure68.start

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Account setup and sign-in of an API 8 licence, from the app's start. */
class AccountSetup8Test : Release8AppTest() {

    /**
     * performTextInput adds to what the field already holds, so the field is cleared first. This
     * lets a field be filled again after a refused attempt.
     */
    private fun fill(label: String, text: String) {
        compose.onNodeWithText(label).performTextClearance()
        compose.onNodeWithText(label).performTextInput(text)
    }

    @Test
    fun anExistingUserSetsUpTheAccountAndTheReleaseOpensOnItsInbox() {
        openAccountSetup()
        fill("Username", "user")
        fill("Password", "wrong")
        compose.onNodeWithText("Login").performClick()
        waitFor("Login failed because of incorrect username or password")
        // A refused login leaves no account saved for the licence.
        assertNull(DataAccess.Config().getAccount("1008.1.CD34"))
        compose.onNodeWithText("Ok").performClick()

        fill("Password", "secret")
        compose.onNodeWithText("Login").performClick()
        waitFor("Shift change")
        AppLauncher.show("68-1-setup-existing-user")
        val account = DataAccess.Config().getAccount("1008.1.CD34")!!
        // The saved account takes its contact id (5) and web service version (8) from the login
        // reply.
        assertEquals(listOf(5, 8), listOf(account.contactId, account.webserviceVersion))
        assertEquals("1008.1.CD34", DataAccess.Config().currentLicense)
        // The call list is the failure message, so a missing call shows what was sent instead.
        assertTrue(calls().toString(), calls().containsAll(listOf("RegisterExistingUser", "Login", "GetThreads")))
        // The stored licence token must be one that api8 handed out.
        assertTrue(DataAccess.Config().getLicenseToken("1008.1.CD34")!!.token in api8.tokens)
    }

    @Test
    fun aNewUserRegistersWithAPasscodeAndSignsIn() {
        // A minimum of 4 lets the four-digit passcode "1357" pass.
        api8.passcodeMinimumLength = 4
        openAccountSetup()
        compose.onNodeWithText("New Account").performClick()
        fill("Create Display Name", "Dana Evans")
        fill("Create Username", "dana")
        fill("Create Password", "dana1")
        fill("Retype password", "dana1")
        fill("Create Passcode", "1357")
        fill("Retype passcode", "1357")
        compose.onNodeWithText("Submit").performClick()

        waitFor("Dana Evans") // the release opens on the new user's (empty) inbox
        AppLauncher.show("68-2-new-user")
        waitUntil { api8.user(1008, "dana")?.passcode?.isNotEmpty() == true } // ValidatePasscode sets it
        val dana = api8.user(1008, "dana")!!
        // The server keeps what the form sent: name, password and passcode.
        assertEquals(listOf("Dana Evans", "dana1", "1357"), listOf(dana.name, dana.password, dana.passcode))
        assertEquals(dana.contactId, DataAccess.Config().getAccount("1008.1.CD34")!!.contactId)
    }

    @Test
    fun aLaterStartSignsInWithTheStoredPassword() {
        start()
        waitFor("Shift change")
        // A start with a stored account first fetches the system configuration, then logs in, then
        // loads the threads, in that order.
        assertEquals(listOf("GetSystemConfiguration", "Login", "GetThreads"), calls().take(3))
    }

    @Test
    fun aRefusedStoredPasswordIsEnteredAgain() {
        // The stored password "old" is refused by the server, which leads to the screen where the
        // password is entered again.
        val first = start(password = "old")
        waitFor("Login failed because of incorrect username or password")
        compose.onNodeWithText("Ok").performClick()
        waitFor("Company Name")
        AppLauncher.show("68-3-enter-password")
        fill("Password", "secret")
        compose.onNodeWithText("Next").performClick()

        // a login with the entered password saves it and starts the app again
        waitUntil { shadowOf(AppLauncher.app).peekNextStartedActivity() != null }
        // The entered password replaces the refused one in the stored account before the restart.
        assertEquals("secret", DataAccess.Config().getAccount("1008.1.CD34")!!.password)
        first.pause().stop().destroy()
        launch(shadowOf(AppLauncher.app).nextStartedActivity)
        waitFor("Shift change")
    }

    @Test
    fun aPasscodeLocksTheReleaseUntilTheRightOneIsEntered() {
        start("annpass", "ann", 6)
        waitFor("1008.1.CD34 Passcode")
        // "1111" is wrong; ann's passcode is "2468".
        fill("Passcode", "1111")
        compose.onNodeWithText("Passcode").performImeAction()
        waitFor("Passcode is incorrect")
        compose.onAllNodesWithText("Ok")[0].performClick()

        fill("Passcode", "2468")
        compose.onNodeWithText("Passcode").performImeAction()
        // The lock counts as gone once no node shows its title.
        waitUntil { compose.onAllNodesWithText("1008.1.CD34 Passcode").fetchSemanticsNodes().isEmpty() }
        AppLauncher.show("68-6-after-passcode")
        compose.onNodeWithText("Shift change", substring = true).assertExists()
        // Both attempts, the wrong one and the right one, went to the server: 2 ValidatePasscode
        // calls.
        assertEquals(2, calls().count { it == "ValidatePasscode" })
    }
}
