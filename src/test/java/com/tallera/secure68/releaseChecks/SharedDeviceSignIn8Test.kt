package com.tallera.secure68.releaseChecks

import android.os.Looper
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.retrying
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.appActions.AppState
import com.tallera.common.dataAccess.DataAccess
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import stubs.installApi8

/**
 * A user signs in on a registered shared device (job 39): sharedDeviceSignIn8 shows the release's
 * sign-in screen once the system configuration is in, and a login saves an account for each licence
 * of the customer before the app goes to its start.
 */
@RunWith(AndroidJUnit4::class)
class SharedDeviceSignIn8Test {
    @get:Rule(order = -2)
    val composeDispatcherResumed = AppLauncher.composeDispatcherResumed()

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val stub = StubServer().start()
    init { stub.installApi8() }

    @After
    fun stopStub() = stub.close()

    /** Lets the replies of the stand-in (on OkHttp's threads) reach the main looper. */
    private fun waitUntil(condition: () -> Boolean) {
        retrying {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            condition().also { if (!it) Thread.sleep(25) }
        }
    }

    private fun waitForText(text: String) {
        waitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText(text).onFirst().assertExists()
    }

    @Test
    fun aUserSignsInAndTheCustomersAccountsAreSaved() {
        val appActions = AppActionsViewModel().apply { appToAccounts() }
        val url = stub.webServiceAddress(stub.customers.getValue(1008))
        sharedDeviceSignIn8(compose.activity, url, "1008.1.CD34", appActions)

        waitForText("Login Shared Device: Group 1008")
        compose.onNodeWithText("Username").performTextInput("user")
        compose.onNodeWithText("Password").performTextInput("secret")
        compose.onNodeWithText("Login").performClick()

        waitUntil { appActions.appState.value == AppState.Start }
        assertEquals(AppState.Start, appActions.appState.value)
        // one account for each licence of customer 1008, all with the accepted password
        assertEquals(
            listOf("1008.1.1.EF56" to "secret", "1008.1.CD34" to "secret"),
            DataAccess.Config().accounts.map { it.license to it.password }.sortedBy { it.first }
        )
        assertEquals("1008.1.CD34", DataAccess.Config().currentLicense)
    }
}
