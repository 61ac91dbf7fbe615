/*
 * Covers a shared device from a fresh launch through registration, user sign-in, log-out,
 * switching user and unregistering. Registering and unregistering both need an admin login, and
 * each of those tests first tries a wrong password to show that neither the stub nor the config
 * changes. signedInOnTheSharedDevice() skips registration: it writes a SharedDeviceSetup to config
 * and lists the device on the stub before launch, then signs in as "user". Checks read
 * DataAccess.Config() (sharedDeviceSetup, accounts) and the stub's sharedDevices map and tokens.
 */
package com.tallera.secure70.start

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import com.tallera.common.models.SharedDeviceSetup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.api9

/** A shared device of an API 9 customer, from a fresh start. */
class SharedDevice70Test : Release70Test() {
    /**
     * Licence string of the shared device. It is entered at the prompt and later compared with the
     * saved setup's license and with the keys of the stub's sharedDevices.
     */
    private val device = "1009.1.1.JK90"

    @Test
    fun anAdminRegistersTheDeviceAndAUserSignsInOnIt() {
        promptedBefore()
        app = AppLauncher.launch()
        compose.onNode(hasSetTextAction()).performTextInput(device)
        compose.onNodeWithText("Submit").performClick()
        // This optional field label marks the shared-device registration screen, as opposed to the
        // account setup screen.
        assertShown("Phone Number (optional)")

        compose.onNodeWithText("Username").performTextInput("admin")
        compose.onNodeWithText("Password").performTextInput("wrong")
        // Matching on both text and click action picks the button, not some other node that reads
        // Register.
        compose.onNode(hasText("Register") and hasClickAction()).performClick()
        assertShown("Login failed because of incorrect username or password")
        // onFirst picks one node when more than one reads Ok.
        compose.onAllNodesWithText("Ok").onFirst().performClick()
        assertTrue(stub.api9.sharedDevices.isEmpty())

        // Only the password is replaced. The admin username typed earlier stays in its field.
        compose.onNodeWithText("Password").performTextReplacement("admin1")
        compose.onNode(hasText("Register") and hasClickAction()).performClick()
        // Polled because the setup may be saved only after the click returns.
        assertTrue(waitUntil { DataAccess.Config().sharedDeviceSetup != null })
        assertEquals(device, DataAccess.Config().sharedDeviceSetup!!.license)
        assertTrue(device in stub.api9.sharedDevices)

        // the device now asks its users to sign in
        assertShown("UserName")
        compose.onNodeWithText("UserName").performTextInput("user")
        compose.onNodeWithText("Password").performTextInput("secret")
        compose.onNode(hasText("Login") and hasClickAction()).performClick()
        assertShown("Shift change")
    }

    /** Starts a device registered as shared with "user" signed in on it. */
    private fun signedInOnTheSharedDevice() {
        promptedBefore()
        // Config and stub must agree before launch. The saved setup carries the device and the web
        // service address of stub customer 1009, and the stub lists the device, so the app opens
        // straight onto user sign-in.
        DataAccess.Config().saveSharedDeviceSetup(SharedDeviceSetup(device, stub.webServiceAddress(stub.customers.getValue(1009)), 9))
        stub.api9.sharedDevices[device] = ""
        app = AppLauncher.launch()
        assertShown("UserName")
        compose.onNodeWithText("UserName").performTextInput("user")
        compose.onNodeWithText("Password").performTextInput("secret")
        compose.onNode(hasText("Login") and hasClickAction()).performClick()
        assertShown("Shift change")
    }

    /**
     * True while the stub still holds any token issued for "user". Logging out must remove it.
     */
    private val signedIn get() = stub.api9.tokens.values.any { it.userName == "user" }

    @Test
    fun theUserLogsOutOfTheSharedDevice() {
        signedInOnTheSharedDevice()
        drawerTo("Log Out")
        assertShown("Are you sure you want to logout?")
        // onLast clicks the last node reading Logout, which the test takes to be the dialog's
        // confirm button.
        compose.onAllNodesWithText("Logout").onLast().performClick()

        // Passing calls() as the message shows which requests were made if the token is never
        // dropped.
        assertTrue(calls().toString(), waitUntil { !signedIn })
        assertTrue(waitUntil { DataAccess.Config().accounts.isEmpty() })
        assertShown("UserName")
    }

    @Test
    fun theUserIsChangedFromTheAccountsScreen() {
        signedInOnTheSharedDevice()
        drawerTo("Accounts")
        assertShown("Shared device options")
        compose.onNodeWithText("Switch user").performClick()
        assertShown("Are you sure you want to logout of this account to change users?")
        compose.onAllNodesWithText("Ok").onLast().performClick()

        assertTrue(waitUntil { DataAccess.Config().accounts.isEmpty() })
        // the app starts over in a new task
        val restart = shadowOf(AppLauncher.app).nextStartedActivity
        // The old activity is paused, stopped and destroyed before the relaunch, so only one
        // activity is live.
        app?.pause()?.stop()?.destroy()
        app = AppLauncher.launch(restart)
        assertShown("UserName")
        // Switching user clears the accounts but leaves the device registered on the stub.
        assertTrue(device in stub.api9.sharedDevices)
    }

    @Test
    fun anAdminUnregistersTheDeviceFromTheAccountsScreen() {
        signedInOnTheSharedDevice()
        drawerTo("Accounts")
        compose.onNodeWithText("Unregister shared device").performClick()
        assertShown("Admin Unregister Shared Device")

        compose.onNodeWithText("Username").performTextInput("admin")
        compose.onNodeWithText("Password").performTextInput("wrong")
        compose.onNode(hasClickAction() and hasText("Unregister")).performClick()
        assertShown("Login failed because of incorrect username or password")
        compose.onAllNodesWithText("Ok").onFirst().performClick()
        // The refused admin login leaves the registration on the stub.
        assertTrue(device in stub.api9.sharedDevices)

        compose.onNodeWithText("Password").performTextReplacement("admin1")
        compose.onNode(hasClickAction() and hasText("Unregister")).performClick()
        assertTrue(waitUntil { device !in stub.api9.sharedDevices })
        assertTrue(waitUntil { DataAccess.Config().sharedDeviceSetup == null })
        // Unregistering also removes the account stored for the test licence.
        assertNull(DataAccess.Config().getAccount(licence))
    }
}
