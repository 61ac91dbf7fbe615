/*
 * Drives the API 7 password, passcode and biometric flows through the app's own screens from a
 * cold launch, and checks each result on both sides: the api7 server records show what reached the
 * server, and DataAccess.Config().getAccount shows what the app saved. Each test registers an
 * account for license, makes it current and launches before typing into labeled fields and
 * clicking by text through the Release7Test helpers. calls() shows which methods were requested or
 * skipped. The biometric test uses reflection to reach the prompt's view model and hand it a
 * match.
 */
package com.tallera.secure67.start

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.Account
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** API 7 password expiry and the password and passcode changes, from the app's start. */
class PasswordTest : Release7Test() {

    @Test
    fun aPasswordAboutToExpireIsResetFromTheWarning() {
        api7.passwordExpirationDays = 30
        val user = api7.user(1007, "user")!!
        // The password was changed 28.5 days ago against a 30-day expiry, which leaves 1.5 days.
        // The warning shows this as 2 days.
        user.passwordUpdated = System.currentTimeMillis() - 28 * 86_400_000L - 43_200_000L
        register(account(license))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()

        waitFor("Your Password will expire in 2 days. Would you like to reset it now?")
        click("Reset Password")
        waitFor("Old Password")
        type("Old Password" to "secret", "New password" to "newer-pw", "Retype new password" to "newer-pw")
        click("Change Password")
        waitFor("Password changed")
        show("67-password-changed")
        // The server record is already changed when the confirmation shows. The saved account may
        // lag behind, so it is polled instead.
        assertEquals("newer-pw", user.password)
        assertTrue(waitUntil { DataAccess.Config().getAccount(license)!!.password == "newer-pw" })
    }

    @Test
    fun thePasscodeIsChangedFromSettingsOnceTheOldOneIsRight() {
        // The account is for the user "bob", whose login stops at the passcode screen rather than
        // the inbox.
        register(Account(license, 7, 1, "bob-pw", "Group 1007", 0, account(license).url, "bob", 7))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()
        waitFor("Group 1007 Passcode")
        type("Passcode" to "2468")
        click("Validate")
        // The Validate button disappearing is the only sign that the passcode was accepted.
        assertTrue(waitUntil { compose.onAllNodesWithText("Validate").fetchSemanticsNodes().isEmpty() })

        click("Settings")
        waitFor("Passcode")
        click("Passcode")
        waitFor("Old passcode")
        type("Old passcode" to "1111", "New passcode" to "1357", "Retype new passcode" to "1357")
        click("Save")
        // The old passcode is wrong, so the server's passcode must stay 2468. Matching on a
        // substring allows text around the message.
        waitFor("Passcode is incorrect", substring = true)
        assertEquals("2468", api7.user(1007, "bob")!!.passcode)

        // type() appends with performTextInput, so the wrong value is cleared first.
        compose.onNodeWithText("Old passcode").performTextClearance()
        type("Old passcode" to "2468")
        click("Save")
        assertTrue(waitUntil { api7.user(1007, "bob")!!.passcode == "1357" })
        assertTrue(waitUntil { compose.onAllNodesWithText("Old passcode").fetchSemanticsNodes().isEmpty() })
        show("67-passcode-changed")
    }

    @Test
    fun thePasswordIsChangedFromSettingsOnceTheRetypedOneMatches() {
        register(account(license))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()
        waitFor("Subject: Rounds")
        click("Settings")
        click("Password")
        waitFor("Old Password")
        // The retyped value differs by one letter, so the mismatch is caught before any change
        // reaches the server.
        type("Old Password" to "secret", "New password" to "better-pw", "Retype new password" to "better-px")
        click("Save")
        waitFor("New passwords do not match.")
        click("Ok")
        assertEquals("secret", api7.user(1007, "user")!!.password)

        compose.onNodeWithText("Retype new password").performTextClearance()
        type("Retype new password" to "better-pw")
        click("Save")
        assertTrue(waitUntil { api7.user(1007, "user")!!.password == "better-pw" })
        assertTrue(waitUntil { DataAccess.Config().getAccount(license)!!.password == "better-pw" })
    }

    @Test
    fun aBiometricMatchUnlocksInsteadOfThePasscode() {
        // This is set before launch, so that the passcode screen starts the biometric prompt.
        DataAccess.Config().biometricActive = true
        register(Account(license, 7, 1, "bob-pw", "Group 1007", 0, account(license).url, "bob", 7))
        DataAccess.Config().currentLicense = license
        app = AppLauncher.launch()
        waitFor("Group 1007 Passcode")

        // the prompt's answer: there is no sensor here, so the match is handed to the prompt's callback
        @Suppress("UNCHECKED_CAST")
        val prompts = Class.forName("androidx.biometric.BiometricViewModel") as Class<ViewModel>
        // getClientCallback is not public, so it is opened by reflection.
        val callbackOf = prompts.getDeclaredMethod("getClientCallback").apply { isAccessible = true }
        val prompt = ViewModelProvider(app!!.get()).get(prompts)
        // The prompt registers its callback after the passcode screen shows, so this waits until
        // the callback exists.
        assertTrue(waitUntil { callbackOf.invoke(prompt) != null })
        // The result's constructor is not public. It is built by reflection with no CryptoObject
        // and the biometric result type.
        val match = BiometricPrompt.AuthenticationResult::class.java
            .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.javaPrimitiveType)
            .apply { isAccessible = true }.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
        (callbackOf.invoke(prompt) as BiometricPrompt.AuthenticationCallback).onAuthenticationSucceeded(match)

        assertTrue(waitUntil { api7.user(1007, "bob")!!.biometric })
        assertTrue(waitUntil { compose.onAllNodesWithText("Validate").fetchSemanticsNodes().isEmpty() })
        // No ValidatePasscode call proves that the unlock came from the biometric match and not
        // from a passcode.
        assertEquals(0, calls().count { it == "ValidatePasscode" })
        show("67-biometric-unlocked")
    }
}
