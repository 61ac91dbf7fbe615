/*
 * Launches the app straight from a registration link and checks that each link mode leads to its
 * own form, API call and stored account. link builds the intent that the app receives, and type
 * waits for a field's label before typing into that field. Mode 0 and mode 2 must set a new
 * password and passcode both locally and on the stub user. Mode 1 only signs in with the current
 * password. A link that cannot be decrypted must leave no account stored under licence.
 */
package com.tallera.secure70.start

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.gson.Gson
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.main.MainActivity
import com.tallera.secure.start.AppLauncher
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubs.api9

/** Email registration of an API 9 user from the link of the registration email, by the link's mode. */
class EmailRegistration70Test : Release70Test() {
    /**
     * A getter, so every read returns the stub user's current password and passcode rather than a
     * copy taken before the test.
     */
    private val lee get() = stub.api9.user(1009, "lee")!!

    @Before
    fun noPrompt() = promptedBefore()

    /** The link the registration email carries: the registration data encrypted as DeepLinkParser decrypts it. */
    private fun link(mode: Int): Intent {
        // Mode selects the screen the app shows. The licence is the same key the assertions later
        // pass to getAccount, so the account they read is the one this link registered.
        val json = Gson().toJson(mapOf("Mode" to mode, "License" to licence, "SessionToken" to "mail-7", "ContactId" to 7, "UserName" to "lee"))
        val iv = byteArrayOf(29, 8, 0, 126, -91, 117, -124, 123, 20, -35, -14, -63, -7, 49, -74, -3)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(ByteArray(32), "AES"), IvParameterSpec(iv))
        // Encrypts the JSON bytes with PKCS5 padding and encodes them as base64. It then swaps '+'
        // for '^' and '/' for '$', so the query carries neither character.
        val data = java.util.Base64.getEncoder().encodeToString(cipher.doFinal(json.toByteArray())).replace('+', '^').replace('/', '$')
        // setClassName aims the VIEW intent at MainActivity directly, so no intent resolution
        // decides which activity opens.
        return Intent(Intent.ACTION_VIEW, Uri.parse("https://register.example/?$data")).setClassName(AppLauncher.app, MainActivity::class.java.name)
    }

    private fun type(label: String, text: String) {
        assertShown(label)
        // Matched by substring, because a label such as 'Passcode (' is only the start of the
        // field's full text.
        compose.onNodeWithText(label, substring = true).performTextInput(text)
    }

    @Test
    fun aFirstRegistrationSetsThePasswordAndPasscode() {
        app = AppLauncher.launch(link(0))
        assertShown("Initial Device")
        type("New password", "lee22")
        type("Retype new password", "lee22")
        type("Passcode (", "1357")
        type("Retype new passcode", "1357")
        compose.onNodeWithText("Register").performClick()

        // The local account holds the new password only once registration has finished, so the
        // test waits on it before reading the stub user.
        assertTrue(waitUntil { DataAccess.Config().getAccount(licence)?.password == "lee22" })
        assertEquals(listOf("lee22", "1357"), listOf(lee.password, lee.passcode))
        assertEquals(7, DataAccess.Config().getAccount(licence)!!.contactId)
        assertTrue("RegisterEmailUser" in calls())
    }

    @Test
    fun aFurtherDeviceRegistersWithTheCurrentPassword() {
        app = AppLauncher.launch(link(1))
        assertShown("Secondary Device")
        type("Password", "lee1")
        compose.onNodeWithText("Register").performClick()

        assertTrue(waitUntil { DataAccess.Config().getAccount(licence)?.password == "lee1" })
        assertTrue("RegisterEmailUser2" in calls())
    }

    @Test
    fun aResetLinkChangesThePasswordAndPasscode() {
        app = AppLauncher.launch(link(2))
        assertShown("Password/Passcode Reset")
        type("New password", "lee33")
        type("Retype new password", "lee33")
        type("Passcode (", "2468")
        type("Retype new passcode", "2468")
        compose.onNodeWithText("Change password/passcode").performClick()

        assertTrue(waitUntil { DataAccess.Config().getAccount(licence)?.password == "lee33" })
        assertEquals(listOf("lee33", "2468"), listOf(lee.password, lee.passcode))
        assertTrue("ResetPasswordEmailUser" in calls())
    }

    @Test
    fun aLinkThatDoesNotDecryptIsRefused() {
        app = AppLauncher.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://register.example/?not*base64"))
            .setClassName(AppLauncher.app, MainActivity::class.java.name))
        // 'not*base64' cannot be base64-decoded, so the app must report the link both on screen
        // and by toast, and must save no account.
        assertTrue(waitUntil { "There was an issue with your email registration link" in AppLauncher.screenText() })
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Issue with Registration URL"))
        assertNull(DataAccess.Config().getAccount(licence))
    }
}
