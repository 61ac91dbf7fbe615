/*
 * Shows the API 7 setup screen in Compose with the stub server's address for customer 1007, types
 * a username and password, and clicks Add User. It then checks the config store and the app state
 * held by the actions view model. A correct password must leave a saved release 7 account with the
 * stub's single token and AppState.Start. A wrong one must show the server's message, save nothing
 * and keep AppState.Register.
 */
package com.tallera.secure67.screens.registration

import android.os.Looper
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.retrying
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.appActions.AppState
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure67.screens.registration.setupAccount.SetupAccount
import com.tallera.secure67.screens.registration.setupAccount.SetupAccountViewModel
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import stubs.installApi7

/**
 * Account setup on an API 7 web service (the shell's route setupAccount67/{url}/{license}):
 * GetSystemConfiguration, then RegisterExistingUser saves the account as release 7 and goes to main.
 */
@RunWith(AndroidJUnit4::class)
class SetupAccountTest {
    /**
     * Order -2 is below JUnit's default order of -1, so this rule wraps the compose rule: it
     * starts first and finishes last.
     */
    @get:Rule(order = -2)
    val composeDispatcherResumed = AppLauncher.composeDispatcherResumed()

    @get:Rule
    val compose = createComposeRule()

    /**
     * JUnit makes a new instance for each test, so each test gets its own started stub, which
     * stopStub closes again.
     */
    private val stub = StubServer().start()
    private val api7 = stub.installApi7()
    private val license = "1007.1.AB12"
    /**
     * appToRegister sets the Register state that the wrong-password test expects to find unchanged
     * at its end.
     */
    private val appActions = AppActionsViewModel().apply { appToRegister() }

    @After
    fun stopStub() {
        // lets the loading dialog of the last request go (it leaves 100 ms after the reply)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        stub.close()
    }


    /**
     * Each round runs the main looper's pending tasks, so replies posted from other threads reach
     * the UI, and then looks for the text. If retrying gives up with false, assertExists fails
     * with the compose library's own message.
     */
    private fun waitForText(text: String) {
        val shown = retrying {
            shadowOf(Looper.getMainLooper()).idle()
            // Sleeps 25 ms only when the text is missing, so a found text ends the round at once.
            compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty().also { if (!it) Thread.sleep(25) }
        }
        if (!shown) compose.onNodeWithText(text).assertExists()
    }

    private fun setupAccount() {
        val url = stub.webServiceAddress(stub.customers.getValue(1007))
        compose.setContent { SetupAccount(SetupAccountViewModel(url, license, appActions)) {} }
        // Waiting for "Existing User" makes sure the form is drawn before any field is typed into.
        waitForText("Existing User")
    }

    private fun register(username: String, password: String) {
        compose.onNodeWithText("Username").performTextInput(username)
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Add User").performClick()
    }

    @Test
    fun anExistingUserIsSavedAsARelease7Account() {
        setupAccount()
        register("user", "secret")
        // Polls up to 200 times with 25 ms sleeps, about five seconds in all, and never fails by
        // itself: if Start is not reached, the assertions below fail instead.
        for (i in 1..200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (appActions.appState.value == AppState.Start) break
            Thread.sleep(25)
        }

        val account = DataAccess.Config().getAccount(license)!!
        assertEquals(7, account.webserviceVersion)
        assertEquals("user", account.username)
        assertEquals(5, account.contactId)
        assertEquals("Group 1007", account.systemName)
        assertEquals(license, DataAccess.Config().currentLicense)
        // single() also fails when the stub has issued more or fewer than one token.
        assertEquals(api7.tokens.keys.single(), DataAccess.Config().getLicenseToken(license)!!.token)
        // appToMain() restarts the app state, which then opens the current account
        assertEquals(AppState.Start, appActions.appState.value)
    }

    @Test
    fun aWrongPasswordShowsTheServersReasonAndSavesNothing() {
        setupAccount()
        register("user", "wrong")

        waitForText("Login failed because of incorrect username or password")
        assertNull(DataAccess.Config().getAccount(license))
        assertEquals(AppState.Register, appActions.appState.value)
    }
}
