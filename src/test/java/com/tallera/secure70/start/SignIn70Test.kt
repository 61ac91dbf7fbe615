/*
 * Exercises each start of the app with an account already stored: automatic sign-in, token
 * refresh, passcode locks, re-entering a refused password, password and passcode expiry, biometric
 * unlock and push token renewal. Each test begins with start(), which takes optional password,
 * userName and contactId values, and then drives the Compose UI. Outcomes are checked on screen,
 * in the ordered request names from calls(), in DataAccess.Config() and in the stub's api9 state.
 * Many checks poll with waitUntil because their effects land after the click that triggers them.
 */
package com.tallera.secure70.start

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.hardware.biometrics.BiometricManager
import com.tallera.secure.firebase.MsmFirebaseMessagingService
import org.robolectric.Robolectric
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import stubs.accountState
import stubs.Api9Message
import stubs.api9

/** Sign-in of an API 9 account on each start of the app. */
class SignIn70Test : Release70Test() {
    @Test
    fun signsInOnStartAndShowsTheUsersInbox() {
        start()

        assertShown("Shift change", "Can you cover bed 4 tonight?", "Lab results", "Yes, all normal.")
        // take(2) fixes the order of the first two requests: the configuration is read before the
        // login.
        assertEquals(listOf("GetSystemConfiguration", "Login"), calls().take(2))
        // the login's token is kept and sent as the bearer token
        assertTrue(DataAccess.Config().getLicenseToken(licence)!!.token in stub.api9.tokens)
    }

    @Test
    fun aRejectedTokenIsRefreshedAndTheInboxReloadsOnANewMessage() {
        start()
        assertShown("Lab results")

        // the server forgets the session, and Lee answers in "Lab results"
        stub.api9.tokens.clear()
        // The new message goes into thread 101 after all tokens are cleared, so the next thread
        // load finds both a rejected token and fresh data waiting.
        stub.api9.threads.getValue(1009).first { it.threadId == 101 }.messages +=
            Api9Message(1012, 101, 7, "Sample 2 is ready.", 1, Instant.now())
        // Clears the recorded requests, so the order checked below starts at the broadcast.
        stub.requests.clear()
        // A local broadcast that carries the licence in its License extra triggers the inbox
        // reload.
        LocalBroadcastManager.getInstance(AppLauncher.app)
            .sendBroadcast(Intent("com.tallera.secure.NewMessageNotification").putExtra("License", licence))

        assertShown("Sample 2 is ready.")
        // Expected trace: GetThreads is refused, Login gets a new token, and GetThreads is
        // retried. GetMessageCount is filtered out because it can fall anywhere in the sequence.
        assertEquals(listOf("GetThreads", "Login", "GetThreads"), calls().filter { it != "GetMessageCount" }.take(3))
    }

    @Test
    fun thePasscodeLocksTheReleaseUntilTheRightOneIsEntered() {
        start(password = "dana1", userName = "dana", contactId = 6)
        assertShown("Passcode")

        compose.onNode(hasSetTextAction()).performTextInput("1111")
        compose.onNodeWithText("Go").performClick()
        assertShown("Passcode is incorrect")
        compose.onAllNodesWithText("Ok").onFirst().performClick()

        // Replacement clears the wrong code. performTextInput would append the new digits to it.
        compose.onNode(hasSetTextAction()).performTextReplacement("2468")
        compose.onNodeWithText("Go").performClick()
        assertTrue(waitUntil { !isShown(" Passcode") })
        // Two validations, for the wrong code and then the right one, show that each entry is
        // checked by the server.
        assertEquals(2, calls().count { it == "ValidatePasscode" })
        assertShown("Shift change")
    }

    @Test
    fun aRefusedStoredPasswordIsAskedForAgainAndKept() {
        // The stored password "old" is refused at the automatic sign-in on start.
        start(password = "old")
        assertShown("Login failed because of incorrect username or password")
        compose.onAllNodesWithText("Ok").onFirst().performClick()

        assertShown("Enter Your Password")
        compose.onNodeWithText("Password").performTextInput("secret")
        compose.onNodeWithText("Login").performClick()

        assertTrue(waitUntil { DataAccess.Config().getAccount(licence)!!.password == "secret" })
        // Two Login calls: first the refused stored password, then the one typed again, which is
        // then kept.
        assertEquals(listOf("GetSystemConfiguration", "Login", "Login"), calls().take(3))
    }

    private fun type(label: String, text: String) {
        assertShown(label)
        compose.onNodeWithText(label).performTextInput(text)
    }

    @Test
    fun anExpiredPasswordIsChangedBeforeTheInboxOpens() {
        start(password = "sam1", userName = "sam", contactId = 9)
        assertShown("Password is expired.")
        compose.onAllNodesWithText("Ok").onFirst().performClick()

        type("Old Password", "sam1")
        type("New password", "sam22")
        type("Retype new password", "sam22")
        compose.onNodeWithText("Submit").performClick()

        // The new password must be stored locally and on the stub user record.
        assertTrue(waitUntil { DataAccess.Config().getAccount(licence)!!.password == "sam22" })
        assertEquals("sam22", stub.api9.user(1009, "sam")!!.password)
    }

    @Test
    fun anExpiredPasscodeIsUpdatedBeforeTheInboxOpens() {
        start(password = "max1", userName = "max", contactId = 10)
        type("Passcode", "1122")
        compose.onNodeWithText("Go").performClick()
        assertShown("Passcode is expired.")
        compose.onAllNodesWithText("Ok").onFirst().performClick()

        type("Current passcode", "1122")
        type("New Passcode", "3344")
        type("Retype new passcode", "3344")
        compose.onNodeWithText("Update").performClick()

        // The stub's passcode changes first. The inbox then opens and the update screen closes.
        assertTrue(waitUntil { stub.api9.user(1009, "max")!!.passcode == "3344" })
        assertShown("Shift change")
        assertTrue(calls().toString(), waitUntil { !isShown("Update Passcode") })
    }

    @Test
    fun thePasscodeLocksTheReleaseAgainOnReturnToTheForeground() {
        start(password = "dana1", userName = "dana", contactId = 6)
        type("Passcode", "2468")
        compose.onNodeWithText("Go").performClick()
        assertShown("Shift change")
        assertTrue(waitUntil { !isShown(" Passcode") })

        // the user leaves the app and comes back
        app!!.pause().stop().restart().start().resume()
        assertShown(" Passcode")
        compose.onNode(hasSetTextAction()).performTextInput("2468")
        compose.onNodeWithText("Go").performClick()
        assertTrue(waitUntil { !isShown(" Passcode") })
        // Counts both validations: the one after start and the one after returning to the
        // foreground.
        assertEquals(2, calls().count { it == "ValidatePasscode" })
    }

    @Test
    fun aFingerprintUnlocksThePasscodeAndAFailedOneIsNotShown() {
        // Biometrics must be switched on in config, and the shadow manager must report that it can
        // authenticate, before start() runs, so that a prompt appears over the passcode screen.
        DataAccess.Config().biometricActive = true
        Shadow.extract<ShadowBiometricManager>(AppLauncher.app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        start(password = "dana1", userName = "dana", contactId = 6)
        assertShown(" Passcode")
        assertTrue(waitUntil { ShadowBiometricPrompt.getCurrentPrompt() != null })

        // A failed fingerprint is sent to the server as BiometricPasscode and recorded as one
        // entry, while the passcode screen stays up with no error dialog.
        ShadowBiometricPrompt.failCurrentSessionOnce()
        assertTrue(waitUntil { calls().lastOrNull() == "BiometricPasscode" })
        assertTrue(waitUntil { stub.api9.accountState.biometricUnlocks.size == 1 })
        assertShown(" Passcode")
        assertTrue(!isShown("Passcode is incorrect"))

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertTrue(waitUntil { !isShown(" Passcode") })
        // biometricUnlocks records each attempt in order: the failure, then the success.
        assertEquals(listOf(false, true), stub.api9.accountState.biometricUnlocks)
        assertShown("Shift change")
    }

    @Test
    fun aNewPushTokenIsSentForTheSignedInUser() {
        start()
        assertShown("Shift change")
        // The messaging service is built directly and handed a new token. The stub must then hold
        // it under key 5 with the GCM: prefix.
        Robolectric.buildService(MsmFirebaseMessagingService::class.java).create().get().onNewToken("renewed")
        assertTrue(waitUntil { stub.api9.binaryTokens[5] == "GCM:renewed" })
    }
}
