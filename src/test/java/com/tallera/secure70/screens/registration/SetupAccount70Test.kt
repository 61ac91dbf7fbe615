package com.tallera.secure70.screens.registration

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure70.screens.registration.setupAccount.SetupAccount
import com.tallera.secure70.screens.registration.setupAccount.SetupAccountViewModel
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import stubs.installApi9

/**
 * Account setup of an API 9 licence (job 32), as the shell's setupAccount70 route shows it: an
 * existing user signs in, and the account with its session token is stored for the release.
 */
@RunWith(AndroidJUnit4::class)
class SetupAccount70Test {
    @get:Rule
    val compose = createComposeRule()

    private val stub = StubServer().start()
    private val api9 = stub.installApi9()
    private val url = stub.webServiceAddress(stub.customers.getValue(1009))

    @After
    fun stopStub() {
        stub.close()
        // Lets the composition finish with what is still pending, so no later test waits on it
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Lets the replies of the stand-in (on OkHttp's threads) reach the main looper, moving its
     * clock so delayed main-thread work runs too (the loading dialog closes 100 ms after its call).
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // State written on OkHttp's threads reaches the composition once applied
            Snapshot.sendApplyNotifications()
            if (condition()) return
            Thread.sleep(25)
        }
    }

    /** Waits for the stand-in to answer [method]; Compose is only asked once no call is pending. */
    private fun waitForCall(method: String) {
        waitUntil { stub.requests.any { it.endsWith("/$method") } }
        // its reply, and the loading dialog's close 100 ms later
        repeat(10) {
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    private fun signIn(password: String) {
        // The view model fetches the system configuration as it is made.
        val viewModel = SetupAccountViewModel(url, "1009.1.GH78", AppActionsViewModel())
        waitForCall("GetSystemConfiguration")
        compose.setContent { SetupAccount(viewModel) {} }
        compose.onNodeWithText("Username").performTextInput("user")
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Sign in with Existing User").performClick()
        waitForCall("RegisterExistingUser")
    }

    @Test
    fun anExistingUserIsRegisteredAndStored() {
        signIn("secret")

        // The licence becomes the current one once the account is stored.
        waitUntil { DataAccess.Config().currentLicense == "1009.1.GH78" }
        val account = DataAccess.Config().getAccount("1009.1.GH78")!!
        assertEquals(listOf(5, "user", url, 9, "Group 1009"), listOf(account.contactId, account.username, account.url, account.webserviceVersion, account.systemName))
        assertTrue(DataAccess.Config().getLicenseToken("1009.1.GH78")!!.token in api9.tokens)
    }

    @Test
    fun aWrongPasswordStoresNothingAndSaysSo() {
        signIn("wrong")

        compose.onNodeWithText("Login failed because of incorrect username or password").assertExists()
        assertNull(DataAccess.Config().getAccount("1009.1.GH78"))
        assertTrue(stub.requests.any { it.endsWith("/api/version9/RegisterExistingUser") })
    }
}
