/*
 * Drives API 7 account setup, the re-entry of a rejected password and passcode unlock from a full
 * app launch, using waiting, typing and clicking helpers inherited from Release7Test. Each test
 * either walks the setup screens, or seeds the config store with an account and makes it current
 * before launching. It then waits on screen text and checks the saved account or the stub's
 * recorded calls.
 */
package com.tallera.secure67.start

import com.tallera.secure.start.retrying
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.Account
import com.tallera.secure.main.MainActivity
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.Api7Data
import stubs.api7

/** API 7 account setup and sign-in, from the app's start against the stand-in. */
class AccountSetupTest : Release7Test() {
    @Test
    fun anExistingUserIsSavedAsRelease7AndOpensOnTheInbox() {
        openSetup()
        addUser("user", "secret")

        waitFor("Subject: Rounds")
        show("67-existing-user-inbox")
        val account = DataAccess.Config().getAccount(license)!!
        assertEquals(7, account.webserviceVersion)
        assertEquals(5, account.contactId)
        assertEquals("Group 1007", account.systemName)
        assertEquals(license, DataAccess.Config().currentLicense)
    }

    @Test
    fun aRejectedStoredPasswordLeadsToThePasswordScreen() {
        // The stored password "old-one" differs from "secret", which the stub accepts later in
        // this test, so the silent login at launch is refused.
        register(Account(license, 5, 1, "old-one", "Group 1007", 0, account(license).url, "user", 7))
        DataAccess.Config().currentLicense = license
        // The account is made current before the launch so that the app opens on it.
        app = AppLauncher.launch()

        waitFor("Login failed because of incorrect username or password")
        click("Ok")
        waitFor("Enter Password")
        show("67-enter-password")

        type("Password" to "secret")
        click("Log In")
        // the password the server accepted is stored, and the app restarts on the account
        assertTrue(waitUntil { DataAccess.Config().getAccount(license)!!.password == "secret" })
        // The restart shows up as an activity started on the application.
        assertTrue(waitUntil { shadowOf(AppLauncher.app).nextStartedActivity != null })
    }

    @Test
    fun aPasscodeUnlocksTheReleaseAfterAWrongOneIsRefused() {
        // Signs in as user bob, whose release asks for a passcode once the app is launched.
        register(Account(license, 7, 1, "bob-pw", "Group 1007", 0, account(license).url, "bob", 7))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()
        waitFor("Group 1007 Passcode")

        // The passcode 1111 is refused and 2468 is accepted, as the assertions below expect.
        type("Passcode" to "1111")
        click("Validate")
        waitFor("Passcode is incorrect")
        // the release's dialog state is drawn by both the release and the passcode overlay
        compose.onAllNodesWithText("Ok").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        // Clearing the field first keeps the second passcode from being appended to 1111.
        compose.onNodeWithText("Passcode").performTextClearance()
        type("Passcode" to "2468")
        click("Validate")
        // Polls, settling between tries, until the Validate button is gone, which is how the
        // unlock shows on screen.
        retrying { compose.onAllNodesWithText("Validate").fetchSemanticsNodes().isEmpty().also { if (!it) { settle(); Thread.sleep(25) } } }
        show("67-passcode-unlocked")
        compose.onNodeWithText("Validate").assertDoesNotExist()
        // Exactly two validations are expected: the refused one and the accepted one.
        assertEquals(2, calls().count { it == "ValidatePasscode" })
    }
}
