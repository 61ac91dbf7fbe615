package com.tallera.secure68.screens.registration

import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.appActions.AppState
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure68.screens.registration.setupAccount.SetupAccount
import com.tallera.secure68.screens.registration.setupAccount.SetupAccountViewModel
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
import stubs.installApi8

/**
 * Account setup of an API 8 licence (job 37), as the shell's route setupAccount68/{url}/{license}
 * shows it: the system configuration picks the registration mode, and an existing user registers
 * the device with user name and password.
 */
@RunWith(AndroidJUnit4::class)
class SetupAccount8Test {
    @get:Rule
    val compose = createComposeRule()

    private val stub = StubServer().start()
    private val api8 = stub.installApi8()
    private val appActions = AppActionsViewModel()

    @After
    fun stopStub() = stub.close()

    private fun show() = compose.setContent {
        val url = stub.webServiceAddress(stub.customers.getValue(1008))
        SetupAccount(SetupAccountViewModel(url, "1008.1.CD34", appActions)) {}
    }

    /** Lets the replies of the stand-in (on OkHttp's threads) reach the main looper. */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            if (condition()) return
            Thread.sleep(25)
        }
    }

    private fun waitForText(text: String) {
        waitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText(text).onFirst().assertExists()
    }

    private fun register(password: String) {
        waitForText("Don't have an account?")
        compose.onNodeWithText("Username").performTextInput("user")
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Login").performClick()
    }

    @Test
    fun anExistingUserRegistersTheDevice() {
        appActions.appToAccounts()
        show()
        register("secret")

        waitUntil { DataAccess.Config().getAccount("1008.1.CD34") != null }
        val account = DataAccess.Config().getAccount("1008.1.CD34")!!
        assertEquals(listOf(5, 8), listOf(account.contactId, account.webserviceVersion))
        assertEquals("Group 1008", account.systemName)
        assertEquals("1008.1.CD34", DataAccess.Config().currentLicense)
        assertTrue(DataAccess.Config().getLicenseToken("1008.1.CD34")!!.token in api8.tokens)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AppState.Start, appActions.appState.value)
    }

    @Test
    fun aWrongPasswordIsReportedAndNothingIsSaved() {
        show()
        register("wrong")

        waitForText("Login failed because of incorrect username or password")
        assertNull(DataAccess.Config().getAccount("1008.1.CD34"))
    }
}
