/*
 * Drives the app through the API 8 sign-in steps that come after the password: warnings and forced
 * changes for passwords and passcodes, biometric unlock, password changes in the settings, and
 * push tokens. Each test first sets state on api8's users and accounts, then starts the app and
 * works the Compose screen by label, waiting for text to appear. Results are checked on both
 * sides: the user records and call names kept by api8, and the accounts stored by
 * DataAccess.Config. Where the app starts itself again, the test finishes the old activity and
 * launches the started intent by hand.
 */
package com.tallera.secure68.account

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import android.hardware.biometrics.BiometricManager
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.firebase.MsmFirebaseMessagingService
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import stubs.accounts
import stubs.profile

/** What an API 8 user meets at sign-in besides the password: expiry, forced changes, passcode, push token. */
class SignIn8Test : Account8AppTest() {
    /**
     * A getter, so every read looks ann up again in api8 and sees the latest passcode and flags;
     * the !! fails the test at once if user 1008/"ann" is missing.
     */
    private val ann get() = api8.user(1008, "ann")!!

    @Test
    fun aPasswordAboutToExpireIsWarnedOfAndTheChangeScreenOpens() {
        api8.accounts.passwordExpirationDays = 90
        // The last change lies 88.5 days back, so 1.5 of the 90 days remain; the test expects the
        // warning to read "2 days".
        user.profile.passwordChanged = System.currentTimeMillis() - 88 * DAY - DAY / 2
        start()
        waitFor("Password will Expire Soon")
        compose.onNodeWithText("Your Password will expire in 2 days", substring = true).assertExists()
        AppLauncher.show("68-7-password-expiry")
        click("Reset Password")
        waitFor("Old Password")
    }

    @Test
    fun aPasswordTheServerWantsChangedIsChangedBeforeTheReleaseOpens() {
        user.profile.mustChangePassword = true
        val first = start()
        waitFor("Contact set to require password change on login")
        click("Ok")
        waitFor("Old Password")
        fill("Old Password", "wrong")
        fill("New password", "secret2")
        fill("Retype new password", "secret2")
        click("Change password")
        waitFor("Login failed because of incorrect username or password")
        // onAllNodesWithText picks the first of possibly several "Ok" nodes, where onNodeWithText
        // would fail on more than one match.
        compose.onAllNodesWithText("Ok")[0].performClick()

        // Only the old password is entered again, so the test relies on both new-password fields
        // still holding "secret2" after the refusal.
        fill("Old Password", "secret")
        click("Change password")
        waitFor("Password changed")
        AppLauncher.show("68-8-password-changed")
        assertEquals("secret2", user.password)
        // The new password must reach both the server's user record and the locally stored
        // account, or the next start would sign in with the old one.
        assertEquals("secret2", DataAccess.Config().getAccount("1008.1.CD34")!!.password)
        click("Ok") // the app starts again and signs in with the new password
        // Robolectric does not start activities itself: the test waits for the intent, finishes
        // the first activity and launches the intent in its place.
        waitUntil { shadowOf(AppLauncher.app).peekNextStartedActivity() != null }
        first.pause().stop().destroy()
        launch(shadowOf(AppLauncher.app).nextStartedActivity)
        waitFor("Shift change")
    }

    @Test
    fun aPasscodeAboutToExpireIsChangedOnTheUpdateScreen() {
        api8.passcodeMinimumLength = 4
        api8.accounts.passcodeExpirationDays = 30
        // The passcode was changed 29.5 days ago, so half a day of the 30 remains; the expected
        // text reads "1 day.".
        ann.profile.passcodeChanged = System.currentTimeMillis() - 29 * DAY - DAY / 2
        start("annpass", "ann", 6)
        waitFor("1008.1.CD34 Passcode")
        fill("Passcode", "2468")
        // The passcode is sent with the keyboard action; no button is pressed.
        compose.onNodeWithText("Passcode").performImeAction()
        waitFor("Passcode will Expire Soon")
        compose.onNodeWithText("Your Passcode will expire in 1 day.", substring = true).assertExists()
        click("Reset Passcode")

        waitFor("Current passcode")
        // "1111" is not ann's current passcode ("2468" unlocked the lock above), so the server
        // refusal below is expected.
        fill("Current passcode", "1111")
        // Two digits are fewer than the minimum of 4 set at the top of the test.
        fill("New Passcode", "12") // shorter than the rules allow
        // Matching on a click action as well keeps the screen's title text "Update passcode" out
        // of the match, so the assertion hits the button.
        compose.onNode(hasText("Update passcode") and hasClickAction()).assertIsNotEnabled()
        fill("New Passcode", "1357")
        fill("Retype new passcode", "1357")
        click("Update passcode")
        waitFor("Passcode is incorrect")
        compose.onAllNodesWithText("Ok")[0].performClick()
        fill("Current passcode", "2468")
        click("Update passcode")
        waitUntil { ann.passcode == "1357" }
        assertEquals("1357", ann.passcode)
        gone("Current passcode")
        waitFor("Shift change")
    }

    @Test
    fun anExpiredPasscodeLeadsToItsChange() {
        api8.accounts.passcodeExpirationDays = 30
        // 31 days have passed against a 30-day limit, so the passcode is already expired, not just
        // about to expire.
        ann.profile.passcodeChanged = System.currentTimeMillis() - 31 * DAY
        start("annpass", "ann", 6)
        waitFor("1008.1.CD34 Passcode")
        fill("Passcode", "2468")
        compose.onNodeWithText("Passcode").performImeAction()
        waitFor("Passcode is expired.")
        compose.onAllNodesWithText("Ok")[0].performClick()
        waitFor("Current passcode")
        gone("1008.1.CD34 Passcode")
    }

    @Test
    fun aFingerprintUnlocksThePasscodeLockWhichComesBackWithTheApp() {
        // Biometric unlock is switched on in the stored config before the start, so the lock
        // screen opens a prompt at once.
        DataAccess.Config().biometricActive = true
        strongBiometrics()
        val app = start("annpass", "ann", 6)
        waitFor("1008.1.CD34 Passcode")
        waitUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitUntil { ann.biometricValidated }
        gone("1008.1.CD34 Passcode")
        // The unlock came from the prompt alone, so the server was never asked to check a
        // passcode.
        assertEquals(0, calls().count { it == "ValidatePasscode" })
        compose.onNodeWithText("Shift change", substring = true).assertExists()

        // Sending the app to the background and back must bring the lock back.
        app.pause().stop()
        app.start().resume()
        waitFor("1008.1.CD34 Passcode")
    }

    @Test
    fun biometricUnlockIsTurnedOnWithAPasscodeChangeInTheSettings() {
        strongBiometrics()
        start("annpass", "ann", 6)
        waitFor("1008.1.CD34 Passcode")
        fill("Passcode", "2468")
        compose.onNodeWithText("Passcode").performImeAction()
        gone("1008.1.CD34 Passcode")
        drawerTo("Settings")
        waitFor("Unlock with fingerprint or face instead of the passcode")
        // Turning biometrics on requires a passcode change first; the edit dialog checks the old
        // passcode with the server.
        click("Biometric")
        waitFor("Edit Passcode")
        fill("Old passcode", "1111")
        fill("New passcode", "1357")
        fill("Retype new passcode", "1357")
        click("Save")
        waitFor("Passcode is incorrect")
        fill("Old passcode", "2468")
        click("Save")
        waitUntil { ann.passcode == "1357" }
        gone("Edit Passcode")
        // Only the successful save sets both the new passcode and the biometric flag.
        assertEquals(listOf("1357", true), listOf(ann.passcode, DataAccess.Config().biometricActive))
    }

    /**
     * Makes the shadow BiometricManager report that strong biometrics can authenticate, so the app
     * offers the prompt.
     */
    private fun strongBiometrics() = Shadow.extract<ShadowBiometricManager>(AppLauncher.app.getSystemService(BiometricManager::class.java)).apply {
        setCanAuthenticate(true)
        setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
    }

    @Test
    fun thePasswordIsChangedInTheSettings() {
        openSettings()
        compose.onNodeWithText("Password").performClick()
        waitFor("Edit Password")
        fill("Old Password", "secret")
        fill("New password", "secret2")
        // The retyped password differs from the new one, so the save is refused with the mismatch
        // message.
        fill("Retype new password", "secret3")
        click("Save")
        waitFor("New passwords do not match.")
        compose.onAllNodesWithText("Ok")[0].performClick()

        fill("Retype new password", "secret2")
        click("Save")
        waitUntil { user.password == "secret2" }
        gone("Edit Password")
        assertEquals("secret2", DataAccess.Config().getAccount("1008.1.CD34")!!.password)
    }

    @Test
    fun aNewPushTokenReachesTheServer() {
        start()
        waitFor("Shift change")
        settle()
        // Builds and creates the messaging service under Robolectric and hands it a new token
        // directly. The server is expected to store it as "GCM:" + "fresh".
        Robolectric.buildService(MsmFirebaseMessagingService::class.java).create().get().onNewToken("fresh")
        waitUntil { user.binaryToken == "GCM:fresh" }
        assertEquals("GCM:fresh", user.binaryToken)
    }
}
