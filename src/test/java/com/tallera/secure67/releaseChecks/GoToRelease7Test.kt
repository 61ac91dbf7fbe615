package com.tallera.secure67.releaseChecks

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.retrying
import android.widget.FrameLayout
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.Account
import com.tallera.secure67.R
import com.tallera.secure67.RootFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import stubs.installApi7

/**
 * The shell hands a registered API 7 account to goToRelease7, which puts the release into the
 * activity's fragment holder; the release then fetches the system configuration and logs in
 * silently with the stored credentials (job 1) before it shows the account's inbox.
 */
@RunWith(AndroidJUnit4::class)
class GoToRelease7Test {
    @get:Rule(order = -2)
    val composeDispatcherResumed = AppLauncher.composeDispatcherResumed()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val stub = StubServer().start()
    private val api7 = stub.installApi7()

    private var scenario: ActivityScenario<FragmentActivity>? = null

    @After
    fun close() {
        // lets the loading dialog of the last request go (it leaves 100 ms after the reply)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        scenario?.close()
        stub.close()
    }

    private fun account(password: String) = Account(
        "1007.1.AB12", 5, 1, password, "Group 1007", 0,
        stub.webServiceAddress(stub.customers.getValue(1007)), "user", 7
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
        goToRelease7(account, activity.supportFragmentManager, null, null)
        return activity
    }

    /** Lets the replies of the stand-in (on OkHttp's threads) reach the main looper. */
    private fun waitForText(text: String) {
        val shown = retrying {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty().also { if (!it) Thread.sleep(25) }
        }
        if (!shown) compose.onNodeWithText(text).assertExists()
    }

    @Test
    fun logsInSilentlyAndShowsTheInbox() {
        val activity = open(account("secret"))

        waitForText("Group 1007")
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_holder) is RootFragment)
        // the inbox asks for the threads once it is shown
        retrying {
            stub.requests.any { it.endsWith("/GetThreads") }.also { if (!it) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        }
        val calls = stub.requests.map { it.substringAfterLast('/') }
        assertEquals(listOf("GetSystemConfiguration", "Login"), calls.take(2))
        assertTrue("GetThreads" in calls)
        // the session token of the login is kept for the next start
        assertTrue(DataAccess.Config().getLicenseToken("1007.1.AB12")!!.token in api7.tokens)
    }

    @Test
    fun aRejectedStoredPasswordLeadsToThePasswordScreen() {
        open(account("old"))

        waitForText("Login failed because of incorrect username or password")
        compose.onNodeWithText("Ok").performClick()
        waitForText("Enter Password")
        compose.onNodeWithText("Log In").assertExists()
        compose.onNodeWithText("Group 1007").assertDoesNotExist()
    }
}
