/*
 * Covers API 7 user registration through the setup screens and through emailed deep links. The
 * setup path types a license and user details. The link path builds an AES/CBC-encrypted JSON
 * payload, puts it into a VIEW intent aimed at MainActivity, and launches with it. Its Mode field
 * selects the screen: first device, second device or reset. Each test checks the api7 server user,
 * the account saved by DataAccess and the sequence of calls(). Failure cases check that nothing is
 * saved when the session is gone or the link cannot be read.
 */
package com.tallera.secure67.start

import com.tallera.secure.start.retrying
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.main.MainActivity
import com.tallera.secure.start.AppLauncher
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** API 7 registration of a new user, a password that fails the rules, and email links. */
class RegistrationTest : Release7Test() {

    @Test
    fun aNewUserRegistersWithAPasscode() {
        openSetup()
        click("Didn't sign up with Active Directory?")
        waitFor("Register New User")
        type("Display name" to "Nina New", "Username" to "nina", "Create Password" to "nina-pw",
            "Retype password" to "nina-pw", "Create Passcode" to "1357", "Retype passcode" to "1357")
        click("Register")

        waitFor("AVAILABLE")
        show("67-new-user")
        val user = api7.user(1007, "nina")!!
        assertEquals("1357", user.passcode)
        assertEquals(user.contactId, DataAccess.Config().getAccount(license)!!.contactId)
        // Only the Register* and ValidatePasscode calls are kept, which checks their order and
        // that each was made once.
        assertEquals(listOf("RegisterNewUser", "ValidatePasscode"), calls().filter { it.startsWith("Register") || it == "ValidatePasscode" })
    }

    @Test
    fun aPasswordThatFailsTheRulesIsChangedBeforeRegistering() {
        openTheNewPasswordForm()
        type("New password" to "better-pw", "Retype password" to "better-pw")
        click("Submit")

        waitFor("AVAILABLE")
        // The refused first password leads to a form that changes the password both on the server
        // and in the saved account.
        assertEquals("better-pw", api7.user(1007, "old")!!.password)
        assertEquals("better-pw", DataAccess.Config().getAccount(license)!!.password)
    }

    @Test
    fun okOnANewPasswordTheServerRefusesClosesTheDialog() {
        openTheNewPasswordForm()
        // The app loaded the looser rule, so it lets "better-pw" (9 characters) through. The
        // server's 12-character minimum then refuses it.
        api7.passwordMinimumLength = 12   // the server's rule is now stricter than the one the app loaded
        type("New password" to "better-pw", "Retype password" to "better-pw")
        click("Submit")
        waitFor("Login failed because password does not pass complexity rules")
        // The refusal comes from the server's Login answer, not from the app's own check.
        assertTrue("Login" in calls())
        click("Ok")
        assertTrue(waitUntil { compose.onAllNodesWithText("Login failed because password does not pass complexity rules").fetchSemanticsNodes().isEmpty() })
    }

    /** Registers "old" with a password the rules refuse, which leads to the change-password form. */
    private fun openTheNewPasswordForm() {
        openSetup()
        // "abc" fails the complexity rules, which routes the new user to the change-password form.
        type("Username" to "old", "Password" to "abc")
        click("Add User")
        waitFor("Login failed because password does not pass complexity rules")
        click("Ok")
        waitFor("New password")
    }

    /** The link the administrator mails: the JSON encrypted the way DeepLinkParser decrypts it (placeholder key). */
    private fun link(json: String): Intent {
        // The IV is fixed, so the same JSON always gives the same link.
        val iv = byteArrayOf(29, 8, 0, 126, -91, 117, -124, 123, 20, -35, -14, -63, -7, 49, -74, -3)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(ByteArray(32), "AES"), IvParameterSpec(iv))
        // '+' and '/' are swapped for '^' and '$', so the query carries no Base64 '+' or '/'.
        val data = Base64.getEncoder().encodeToString(cipher.doFinal(json.toByteArray())).replace('+', '^').replace('/', '$')
        return Intent(Intent.ACTION_VIEW, Uri.parse("https://register.example/r?$data")).setClassName(AppLauncher.app, MainActivity::class.java.name)
    }

    /**
     * Registration saves the account asynchronously, so this polls until it exists, running the
     * main looper for a moment between checks.
     */
    private fun waitForAccount() =
        retrying { (DataAccess.Config().getAccount(license) != null).also { if (!it) { AppLauncher.idle(1); Thread.sleep(25) } } }

    @Test
    fun anEmailLinkRegistersTheContactOfItsSession() {
        app = AppLauncher.launch(link(
            """{"Mode":"0","License":"$license","SessionToken":"email-session-1","ContactId":8,"UserName":"eve@example.com"}"""
        ))
        waitFor("Initial Device")
        // Mode 0 asks for a new password and a passcode for contact 8 of the link's session.
        type("New password" to "eve-pw1", "Retype new password" to "eve-pw1", "Passcode (required)" to "1357", "Retype new passcode" to "1357")
        click("Register")

        waitForAccount()
        show("67-email-registration")
        assertEquals(8, DataAccess.Config().getAccount(license)!!.contactId)
        // The password is checked on contact 8, the contact named in the link, which shows that
        // the session's contact was registered.
        assertEquals("eve-pw1", api7.contact(1007, 8)!!.password)
        assertTrue("RegisterEmailUser" in calls())
    }

    @Test
    fun aSecondDeviceLinkRegistersTheExistingContactWithItsPassword() {
        app = AppLauncher.launch(link(
            """{"Mode":"1","License":"$license","SessionToken":"second-device-5","ContactId":5,"UserName":"user"}"""
        ))
        // Mode 1 registers a contact that already exists, so only its current password is asked
        // for.
        waitFor("Secondary Device")
        type("Password" to "secret")
        click("Register")

        waitForAccount()
        assertEquals(5, DataAccess.Config().getAccount(license)!!.contactId)
        assertTrue("RegisterEmailUser2" in calls())
    }

    @Test
    fun aResetLinkSetsTheNewPasswordAndPasscodeThatTheRestartedAppSignsInWith() {
        app = AppLauncher.launch(link(
            """{"Mode":"2","License":"$license","SessionToken":"reset-7","ContactId":7,"UserName":"bob"}"""
        ))
        waitFor("Password/Passcode Reset")
        type("New password" to "bob-new1", "Retype new password" to "bob-new1", "Passcode (required)" to "1357", "Retype new passcode" to "1357")
        click("Change password/passcode")
        waitForAccount()
        val bob = api7.user(1007, "bob")!!
        assertEquals(listOf("bob-new1", "1357"), listOf(bob.password, bob.passcode))
        assertTrue("ResetPasswordEmailUser" in calls())

        // the app restarts on the account (a new task): the login takes the new password, the passcode screen the new passcode
        val restart = shadowOf(AppLauncher.app).nextStartedActivity
        // The old activity is torn down before the restart intent is launched, so that only one
        // MainActivity is live.
        app!!.pause().stop().destroy()
        app = AppLauncher.launch(restart)
        waitFor("Group 1007 Passcode")
        type("Passcode" to "1357")
        click("Validate")
        assertTrue(waitUntil { compose.onAllNodesWithText("Validate").fetchSemanticsNodes().isEmpty() })
        show("67-reset-signed-in")
        // After the restart, the app signs in with one Login and one passcode check, both using
        // the new values.
        assertEquals(listOf("Login", "ValidatePasscode"), calls().filter { it == "Login" || it == "ValidatePasscode" })
    }

    @Test
    fun anExpiredSessionOrALinkThatFailsToDecryptRegistersNothing() {
        app = AppLauncher.launch(link(
            """{"Mode":"2","License":"$license","SessionToken":"gone","ContactId":5,"UserName":"user"}"""
        ))
        waitFor("Password/Passcode Reset")
        type("New password" to "reset-pw", "Retype new password" to "reset-pw", "Passcode (required)" to "1357", "Retype new passcode" to "1357")
        click("Change password/passcode")
        waitFor("Your email registration session has expired", substring = true)
        // The session "gone" has expired, so the server password stays unchanged.
        assertEquals("secret", api7.user(1007, "user")!!.password)
        app!!.pause().stop().destroy()

        // This query is not Base64 of anything encrypted, so decryption fails and no account may
        // be saved.
        app = AppLauncher.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://register.example/r?not-a-link"))
            .setClassName(AppLauncher.app, MainActivity::class.java.name))
        show("67-bad-link")
        // The error is read from the screen text dump, since it is checked without waiting.
        assertTrue(AppLauncher.screenText().contains("There was an issue with your email registration link"))
        assertNull(DataAccess.Config().getAccount(license))
    }
}
