package com.tallera.secure70.releaseChecks

import android.os.Looper
import android.widget.FrameLayout
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.Account
import com.tallera.secure70.R
import com.tallera.secure70.RootFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.StubServer
import stubs.installApi9

/**
 * The shell hands a registered API 9 account to goToRelease70, which puts the release into the
 * activity's fragment holder; the release fetches the system configuration and logs in with the
 * stored credentials (job 1) before it shows the account's inbox, or asks for the password when the
 * stored one is refused (job 3).
 */
@RunWith(AndroidJUnit4::class)
class GoToRelease70Test {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val stub = StubServer().start()
    private val api9 = stub.installApi9()

    private var activity: ActivityController<FragmentActivity>? = null

    /** Takes the release out again, so its composition does not outlive the test. */
    @After
    fun close() {
        activity?.get()?.supportFragmentManager?.run {
            beginTransaction().apply { fragments.forEach(::remove) }.commitNowAllowingStateLoss()
        }
        activity?.pause()?.stop()?.destroy()
        stub.close()
        // Lets the compositions finish with what is still pending, so no later test waits on them
        Snapshot.sendApplyNotifications()
        compose.mainClock.autoAdvance = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun account(password: String) = Account(
        "1009.1.GH78", 5, 0, password, "Group 1009", 0,
        stub.webServiceAddress(stub.customers.getValue(1009)), "user", 9
    ).also {
        DataAccess.Config().saveAccount(it)
        DataAccess.Config().currentLicense = it.license
    }

    private fun open(account: Account): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { this.activity = it }.get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.fragment_holder })
        goToRelease70(account, activity.supportFragmentManager, null, null)
        return activity
    }

    /**
     * Lets the replies of the stand-in (on OkHttp's threads) reach the main looper, moving its
     * clock so delayed main-thread work runs too. The Compose clock is moved by hand: an
     * indeterminate progress indicator (the loading dialog) would otherwise never let it idle.
     */
    private fun waitUntil(condition: () -> Boolean) {
        compose.mainClock.autoAdvance = false
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // State written on OkHttp's threads reaches the composition once applied
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeByFrame()
            if (condition()) return
            Thread.sleep(25)
        }
    }

    private fun assertShown(text: String) {
        waitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        assertTrue("no \"$text\" shown", compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun logsInWithTheStoredPasswordAndShowsTheInbox() {
        val activity = open(account("secret"))

        waitUntil { stub.requests.any { it.endsWith("/GetThreads") } }
        assertShown("Group 1009")
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_holder) is RootFragment)
        val calls = stub.requests.map { it.substringAfterLast('/') }
        assertEquals(listOf("GetSystemConfiguration", "Login"), calls.take(2))
        assertTrue("GetThreads" in calls)
        // the token of the login is kept for the next start and sent as the bearer token
        assertTrue(DataAccess.Config().getLicenseToken("1009.1.GH78")!!.token in api9.tokens)
    }

    @Test
    fun aRefusedStoredPasswordIsAskedForAgainAndKept() {
        open(account("old"))

        assertShown("Login failed because of incorrect username or password")
        compose.onNodeWithText("Ok").performClick()
        assertShown("Enter Your Password")
        compose.onNodeWithText("Password").performTextInput("secret")
        compose.onNodeWithText("Login").performClick()

        // The accepted password replaces the stored one; the release then restarts the app, which
        // opens the release again.
        waitUntil { DataAccess.Config().getAccount("1009.1.GH78")!!.password == "secret" }
        assertEquals("secret", DataAccess.Config().getAccount("1009.1.GH78")!!.password)
        assertEquals(listOf("GetSystemConfiguration", "Login", "Login"), stub.requests.map { it.substringAfterLast('/') }.take(3))
    }
}
