package com.tallera.secure68.releaseChecks

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import android.widget.FrameLayout
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.Account
import com.tallera.secure68.R
import com.tallera.secure68.RootFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import stubs.installApi8

/**
 * The shell hands a registered API 8 account to goToRelease8, which puts the release into the
 * activity's fragment holder; the release fetches the system configuration and logs in with the
 * stored credentials (job 1) before it shows the account's inbox, or asks for the password when the
 * stored one is refused (job 4).
 */
@RunWith(AndroidJUnit4::class)
class GoToRelease8Test {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val stub = StubServer().start()
    private val api8 = stub.installApi8()

    private var scenario: ActivityScenario<FragmentActivity>? = null

    @After
    fun close() {
        scenario?.close()
        stub.close()
    }

    private fun account(password: String) = Account(
        "1008.1.CD34", 5, 1, password, "Group 1008", 0,
        stub.webServiceAddress(stub.customers.getValue(1008)), "user", 8
    ).also {
        DataAccess.Config().saveAccount(it)
        DataAccess.Config().currentLicense = it.license
    }

    private fun open(account: Account): FragmentActivity {
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, FragmentActivity::class.java))
        lateinit var activity: FragmentActivity
        scenario = ActivityScenario.launch(FragmentActivity::class.java).onActivity { activity = it }
        activity.setContentView(FrameLayout(activity).apply { id = R.id.fragment_holder })
        goToRelease8(account, activity.supportFragmentManager, null, null)
        return activity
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

    @Test
    fun logsInWithTheStoredPasswordAndShowsTheInbox() {
        val activity = open(account("secret"))

        waitForText("Group 1008")
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_holder) is RootFragment)
        // the inbox asks for the threads once it is shown
        waitUntil { stub.requests.any { it.endsWith("/GetThreads") } }
        val calls = stub.requests.map { it.substringAfterLast('/') }
        assertEquals(listOf("GetSystemConfiguration", "Login"), calls.take(2))
        assertTrue("GetThreads" in calls)
        // the session token of the login is kept for the next start
        assertTrue(DataAccess.Config().getLicenseToken("1008.1.CD34")!!.token in api8.tokens)
    }

    @Test
    fun aRefusedStoredPasswordLeadsToThePasswordScreen() {
        open(account("old"))

        waitForText("Login failed because of incorrect username or password")
        compose.onNodeWithText("Ok").performClick()
        waitForText("Company Name")
        compose.onNodeWithText("Next").assertExists()
        compose.onNodeWithText("Group 1008").assertDoesNotExist()
    }
}
