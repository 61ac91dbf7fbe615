/*
 * Exercises a customer's shared-device flows from the app's start: admin registration and
 * unregistration, sign-in through the device or SSO pages, and registration or reset through
 * encrypted email links. Each test first sets the API 8 server's account model (`api8.accounts`,
 * authentication modes, SSO user or admin). It then launches the app and checks both the stored
 * device setup and accounts in `DataAccess.Config()` and the server's records or call names.
 * `registeredDevice` seeds both sides, so a start behaves as on a device that is already
 * registered. `emailLink` builds the links the registration screens expect, and the last test
 * feeds the app links that fail. WebView is shadowed by `StandInWebView` for every test here.
 */
package com.tallera.secure68.account

import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.SharedDeviceSetup
import com.tallera.secure.start.AppLauncher
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StandInWebView
import stubs.accounts

/** Shared devices, SSO and email registration of an API 8 customer, from the app's start. */
@Config(shadows = [StandInWebView::class])
class SharedDevice8Test : Account8AppTest() {
    /**
     * The shared device's licence, used both for local setup and for the server's device list.
     */
    private val device = "1008.1.1.EF56"

    /**
     * Launches past the first prompts and submits the licence in the start screen's only text
     * field.
     */
    private fun enterLicence(licence: String) {
        promptedBefore()
        launch()
        compose.onNode(hasSetTextAction()).performTextInput(licence)
        compose.onNodeWithText("Submit").performClick()
    }

    /**
     * Saves the setup locally, with customer 1008's web service address, and records the device
     * with a push token on the server. Both sides must agree for the app to treat the device as
     * registered.
     */
    private fun registeredDevice() {
        DataAccess.Config().saveSharedDeviceSetup(SharedDeviceSetup(device, stub.webServiceAddress(stub.customers.getValue(1008)), 8))
        api8.accounts.sharedDevices[device] = "GCM:stand-in-fcm-token"
    }

    @Test
    fun anAdminRegistersTheDeviceAndAUserSignsInOnIt() {
        enterLicence(device)
        waitFor("Admin Register Shared Device")
        fill("Username", "admin")
        fill("Password", "wrong")
        click("Register")
        waitFor("Login failed because of incorrect username or password")
        compose.onAllNodesWithText("Ok")[0].performClick()
        // A refused admin login must leave the server's device list empty.
        assertTrue(api8.accounts.sharedDevices.isEmpty())

        fill("Password", "admin1")
        click("Register")
        // The setup is saved only after the server accepts the registration.
        waitUntil { DataAccess.Config().sharedDeviceSetup != null }
        assertEquals(device, DataAccess.Config().sharedDeviceSetup!!.license)
        assertTrue(device in api8.accounts.sharedDevices)

        // Once registered, the app shows the device's login screen for the group.
        waitFor("Login Shared Device: Group 1008")
        AppLauncher.show("68-12-shared-sign-in")
        fill("Username", "user")
        fill("Password", "secret")
        click("Login")
        waitFor("Shift change")
    }

    @Test
    fun anAdminSignedInThroughSsoRegistersTheDeviceWithItsPhoneNumber() {
        // With the admin authentication mode set to 1, registration asks for a phone number
        // instead of an admin username and password.
        api8.accounts.agentAuthenticationMode = 1
        api8.accounts.ssoAdmin = "admin" // signed in at the identity provider: its page ends at once
        enterLicence(device)
        waitFor("Enter your phone number")
        fill("Enter your phone number", "555 0199")
        click("Submit")
        waitUntil { DataAccess.Config().sharedDeviceSetup != null }
        assertTrue(device in api8.accounts.sharedDevices)
        // The message lists the calls made, in case the SSO registration call is missing.
        assertTrue(calls().toString(), "RegisterSharedDeviceSso" in calls())
        waitFor("Login Shared Device: Group 1008")
    }

    @Test
    fun aUserSignsInOnTheDeviceThroughTheSsoPage() {
        api8.authenticationMode = 1
        api8.accounts.ssoUser = user
        registeredDevice()
        promptedBefore()
        launch()
        // the device's sign-in page, then the release's own (the identity provider knows the user)
        waitFor("Shift change")
        // Both the device's licence and the user's own licence end up stored as accounts.
        assertEquals(listOf("1008.1.1.EF56", "1008.1.CD34"), DataAccess.Config().accounts.map { it.license }.sorted())
        // One session login comes from each page: the device's and the release's.
        assertEquals(2, calls().count { it == "SessionLogin" })
    }

    @Test
    fun anSsoUserSignsInThroughTheSsoPage() {
        api8.authenticationMode = 1
        api8.accounts.ssoUser = user
        promptedBefore()
        register(account("1008.1.CD34"))
        DataAccess.Config().currentLicense = "1008.1.CD34"
        launch()
        waitFor("Shift change")
        assertTrue(calls().toString(), "SessionLogin" in calls())
    }

    @Test
    fun theUserIsChangedFromTheAccountsScreen() {
        registeredDevice()
        start()
        waitFor("Shift change")
        drawerTo("Accounts")
        waitFor("Shared device options")
        AppLauncher.show("68-13-shared-options")
        click("Change user")
        waitFor("Are you sure you want to logout of this account to change users?")
        click("Ok")
        // Changing the user removes every stored account and the user licence's token.
        waitUntil { DataAccess.Config().accounts.isEmpty() }
        assertNull(DataAccess.Config().getLicenseToken("1008.1.CD34"))
        // The app starts its next screen by itself. Launching it shows the device login again,
        // since the device stays registered.
        val next = shadowOf(AppLauncher.app).nextStartedActivity
        launch(next)
        waitFor("Login Shared Device: Group 1008")
    }

    @Test
    fun anAdminUnregistersTheDeviceFromTheAccountsScreen() {
        registeredDevice()
        start()
        waitFor("Shift change")
        drawerTo("Accounts")
        waitFor("Shared device options")
        click("Unregister device")
        waitFor("Admin Unregister Shared Device")
        fill("Username", "admin")
        // A wrong admin password is refused, and the device stays registered.
        fill("Password", "wrong")
        click("Unregister")
        waitFor("Login failed because of incorrect username or password")
        compose.onAllNodesWithText("Ok")[0].performClick()
        fill("Password", "admin1")
        click("Unregister")
        waitUntil { api8.accounts.sharedDevices.isEmpty() }
        waitUntil { DataAccess.Config().sharedDeviceSetup == null }
        assertNull(DataAccess.Config().sharedDeviceSetup)
        assertTrue(DataAccess.Config().accounts.isEmpty())
    }

    @Test
    fun anAdminUnregistersTheDeviceThroughTheSsoPage() {
        // In SSO mode, unregistering asks for no credentials: the signed-in admin is used.
        api8.accounts.agentAuthenticationMode = 1
        api8.accounts.ssoAdmin = "admin"
        registeredDevice()
        start()
        waitFor("Shift change")
        drawerTo("Accounts")
        waitFor("Shared device options")
        click("Unregister device")
        waitUntil { DataAccess.Config().sharedDeviceSetup == null }
        assertTrue(api8.accounts.sharedDevices.isEmpty())
        assertTrue(calls().toString(), "UnregisterSharedDeviceSso" in calls())
    }

    /** An email link as the server sends it: the registration's JSON, AES encrypted, Base64 with ^ and $ for + and /. */
    private fun emailLink(mode: Int, session: String, contactId: Int, userName: String): Intent =
        emailLink("""{"Mode":"$mode","License":"1008.1.CD34","SessionToken":"$session","ContactId":$contactId,"UserName":"$userName"}""")

    private fun emailLink(json: String): Intent {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val iv = byteArrayOf(29, 8, 0, 126, -91, 117, -124, 123, 20, -35, -14, -63, -7, 49, -74, -3)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(ByteArray(32), "AES"), IvParameterSpec(iv))
        // `NO_WRAP` keeps the Base64 on a single line, so it fits into the link's path.
        val secret = Base64.encodeToString(cipher.doFinal(json.toByteArray()), Base64.NO_WRAP).replace('+', '^').replace('/', '$')
        // Aimed at the launcher activity's class, so launching the intent opens the app with the
        // link as its data.
        return Intent(Intent.ACTION_VIEW, Uri.parse("https://register.example/$secret")).setClassName(AppLauncher.app, AppLauncher.launcherIntent().component!!.className)
    }

    @Test
    fun anEmailLinkRegistersTheFirstDeviceOfAUser() {
        promptedBefore()
        // Mode 0 opens the initial-device screen, where a new password is set.
        val first = launch(emailLink(0, "mail-7", 7, "bob"))
        waitFor("Initial Device")
        AppLauncher.show("68-14-email-initial")
        fill("New password", "bob2pass")
        fill("Retype new password", "bob2pass")
        click("Register")
        waitUntil { DataAccess.Config().currentLicense == "1008.1.CD34" }
        assertEquals("bob2pass", api8.user(1008, "bob")!!.password)
        assertEquals("bob2pass", DataAccess.Config().getAccount("1008.1.CD34")!!.password)
        // The first activity is shut down before the one the app started after registration is
        // launched.
        first.pause().stop().destroy()
        launch(shadowOf(AppLauncher.app).nextStartedActivity)
        waitFor("Fire drill")
    }

    @Test
    fun anEmailLinkRegistersASecondDeviceWithTheCurrentPassword() {
        promptedBefore()
        // Mode 1 opens the secondary-device screen, which takes the user's current password.
        launch(emailLink(1, "mail-5", 5, "user"))
        waitFor("Secondary Device")
        fill("Password", "wrong")
        click("Register")
        waitFor("Login failed because of incorrect username or password")
        compose.onAllNodesWithText("Ok")[0].performClick()
        fill("Password", "secret")
        click("Register")
        waitUntil { DataAccess.Config().getAccount("1008.1.CD34") != null }
        assertEquals("secret", DataAccess.Config().getAccount("1008.1.CD34")!!.password)
        assertEquals("secret", user.password)
    }

    @Test
    fun anEmailLinkResetsThePasswordAndPasscode() {
        promptedBefore()
        // Mode 2 opens the password and passcode reset.
        launch(emailLink(2, "mail-5", 5, "user"))
        waitFor("Password/Passcode Reset")
        fill("New password", "fresh1")
        fill("Retype new password", "fresh1")
        // The first editable field whose text holds "Passcode", which is the new-passcode field.
        compose.onAllNodes(hasText("Passcode", substring = true) and hasSetTextAction()).onFirst().performTextInput("1357")
        fill("Retype new passcode", "1357")
        click("Change password/passcode")
        waitUntil { user.password == "fresh1" }
        assertEquals(listOf("fresh1", "1357"), listOf(user.password, user.passcode))
        // A completed reset removes its email session on the server.
        assertFalse("mail-5" in api8.accounts.emailSessions)
    }

    @Test
    fun linksThatDoNotDecryptOrParseAreRefused() {
        promptedBefore()
        // One link was not made by `emailLink` and won't decrypt. The other decrypts to text that
        // is not a registration.
        for (link in listOf(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://register.example/bm90LWEtbGluaw==")).setClassName(AppLauncher.app, AppLauncher.launcherIntent().component!!.className),
            emailLink("not a registration"),
        )) {
            launch(link)
            waitUntil { "There was an issue with your email registration link" in AppLauncher.screenText() }
            assertTrue(AppLauncher.screenText(), "There was an issue with your email registration link" in AppLauncher.screenText())
            // Closes every activity, so the next link starts from a fresh launch.
            AppLauncher.closeAll()
        }
        // No user registration call is made for either refused link.
        assertTrue(calls().none { it.contains("EmailUser") })
    }
}
