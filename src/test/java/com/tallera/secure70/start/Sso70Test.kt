/*
 * Runs sign-in and shared-device flows against a stub system whose authenticationMode is 1, where
 * the tests expect sign-in through an SSO page rather than typed credentials. The @Before step
 * sets that mode before any test launches the app. The class-level Config installs StandInWebView
 * as the WebView shadow. Checks read the order of calls(), the stored licence token and the
 * shared-device state in config and on the stub.
 */
package com.tallera.secure70.start

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.SharedDeviceSetup
import com.tallera.secure.start.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.StandInWebView
import stubs.accountState
import stubs.api9

/** Sign-in and shared devices of an API 9 system whose users and administrators sign in on an SSO page. */
@Config(shadows = [StandInWebView::class])
class Sso70Test : Release70Test() {
    private val device = "1009.1.1.JK90"

    @Before
    fun ssoSystem() {
        // Set before each test launches the app, so the first sign-in already sees this mode.
        stub.api9.authenticationMode = 1
    }

    @Test
    fun aUserSignsInOnTheSsoPage() {
        start()
        assertShown("Shift change")
        // In this mode Authenticate takes the place of Login as the second request.
        assertEquals(listOf("GetSystemConfiguration", "Authenticate"), calls().take(2))
        // SessionLogin may come later in the sequence, so only its presence is checked.
        assertTrue(calls().toString(), "SessionLogin" in calls())
        assertTrue(DataAccess.Config().getLicenseToken(licence)!!.token in stub.api9.tokens)
    }

    @Test
    fun aRefusalOfTheSsoPageIsShown() {
        // With no SSO user the page refuses the sign-in, and the app must stop before any
        // SessionLogin.
        stub.api9.accountState.ssoUser = null
        start()
        assertShown("Currently unable to sign in")
        assertTrue("SessionLogin" !in calls())
    }

    @Test
    fun anAdminRegistersTheSharedDeviceOnTheSsoPageAndAUserSignsInOnIt() {
        promptedBefore()
        app = AppLauncher.launch()
        compose.onNode(hasSetTextAction()).performTextInput(device)
        compose.onNodeWithText("Submit").performClick()
        assertShown("Phone Number")
        // onLast types into the last text field, which the test takes to be the phone number
        // field.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("5550100")
        compose.onNodeWithText("Enter").performClick()

        assertTrue(waitUntil { DataAccess.Config().sharedDeviceSetup != null })
        assertEquals(device, DataAccess.Config().sharedDeviceSetup!!.license)
        // The typed phone number is stored on the stub as the device's value.
        assertEquals("5550100", stub.api9.sharedDevices[device])
        // the device's users sign in on the SSO page as well
        assertShown("Shift change")
        assertTrue("SessionLogin" in calls())
    }

    @Test
    fun anAdminUnregistersTheSharedDeviceOnTheSsoPage() {
        promptedBefore()
        // The same preset as a registered shared device: setup in config plus the device listed on
        // the stub, both in place before launch.
        DataAccess.Config().saveSharedDeviceSetup(SharedDeviceSetup(device, stub.webServiceAddress(stub.customers.getValue(1009)), 9))
        stub.api9.sharedDevices[device] = ""
        app = AppLauncher.launch()
        assertShown("Shift change")
        drawerTo("Accounts")
        // No admin credential screen appears in this mode. The test only waits for the stub and
        // the config to drop the device.
        compose.onNodeWithText("Unregister shared device").performClick()

        assertTrue(waitUntil { device !in stub.api9.sharedDevices })
        assertTrue(waitUntil { DataAccess.Config().sharedDeviceSetup == null })
    }
}
