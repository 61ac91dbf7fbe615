package com.tallera.secure70.start

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.main.MainActivity
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Base of the tests that start the app on an API 9 account of the stand-in (customer 1009), on a phone-sized screen. */
@Config(qualifiers = "w411dp-h891dp")
abstract class Release70Test : AppTest() {
    val licence = "1009.1.GH78"
    var app: ActivityController<MainActivity>? = null

    /** Starts the app with the account of [userName]/[password] registered and current. */
    fun start(password: String = "secret", userName: String = "user", contactId: Int = 5): ActivityController<MainActivity> {
        promptedBefore()
        register(account(licence, contactId = contactId).copy(password = password, username = userName))
        DataAccess.Config().currentLicense = licence
        return AppLauncher.launch().also { app = it }
    }

    @After
    fun closeApp() {
        app?.pause()?.stop()?.destroy()
        Snapshot.sendApplyNotifications()
        compose.mainClock.autoAdvance = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The method names the stand-in was called with, in order. */
    fun calls() = stub.requests.map { it.substringAfterLast('/') }

    /**
     * Lets the stand-in's replies (on OkHttp's threads) reach the main looper and the composition;
     * the Compose clock is moved by hand, as the loading spinner never lets it idle.
     */
    fun waitUntil(condition: () -> Boolean): Boolean {
        compose.mainClock.autoAdvance = false
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeByFrame()
            if (condition()) return true
            Thread.sleep(25)
        }
        return false
    }

    fun isShown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun assertShown(vararg texts: String) = texts.forEach {
        assertTrue("no \"$it\" on the screen:\n${AppLauncher.screenText()}", waitUntil { isShown(it) })
    }

    /** The round button right of the message field holding [message]: it sends once there is text. */
    fun clickSend(message: String) {
        // the typed text has to reach the composition first: it turns the quick-phrase button into send
        repeat(5) {
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeByFrame()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        val field = compose.onNode(hasSetTextAction() and hasText(message)).fetchSemanticsNode().boundsInRoot
        val buttons = compose.onAllNodes(hasClickAction())
        val send = buttons.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= field.right && it.boundsInRoot.overlapsVertically(field) }
        buttons[send].performClick()
    }

    private fun Rect.overlapsVertically(other: Rect) = top < other.bottom && bottom > other.top
}
