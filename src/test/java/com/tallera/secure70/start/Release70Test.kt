package com.tallera.secure70.start

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.main.MainActivity
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import com.tallera.secure.start.retrying
import java.time.Duration
import java.util.concurrent.Executor
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import sun.misc.Unsafe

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

    private val retrofitCallbacks = Class.forName("retrofit2.Platform").getDeclaredField("callbackExecutor")
    private val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
    private val offJvmExecutor = retrofitCallbacks.apply { isAccessible = true }.get(null)

    /**
     * On a phone Retrofit hands each reply to the main thread; off Android it calls back on
     * OkHttp's threads, where the navigation a reply starts (e.g. to the new thread) is refused.
     * So the app gets the phone's behaviour here, and the JVM's back after the test.
     */
    private fun setRetrofitCallbacks(executor: Any?) =
        unsafe.putObjectVolatile(unsafe.staticFieldBase(retrofitCallbacks), unsafe.staticFieldOffset(retrofitCallbacks), executor)

    @Before
    fun repliesOnTheMainThread() = setRetrofitCallbacks(Executor { Handler(Looper.getMainLooper()).post(it) })

    @After
    fun closeApp() {
        // Lets the app finish the calls it started, so that none (or its retry) reaches the next test's server
        var made = -1
        for (round in 1..40) {
            if (stub.requests.size == made) break
            made = stub.requests.size
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeByFrame()
            Thread.sleep(150)
        }
        setRetrofitCallbacks(offJvmExecutor)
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
        return retrying {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeByFrame()
            condition().also { if (!it) Thread.sleep(25) }
        }
    }

    fun isShown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun assertShown(vararg texts: String) = texts.forEach {
        assertTrue("no \"$it\" on the screen after ${calls()}:\n${AppLauncher.screenText()}", waitUntil { isShown(it) })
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

    /** Opens the drawer and picks its row [name]. */
    fun drawerTo(name: String) {
        compose.onNodeWithContentDescription("menu").performClick()
        // the drawer slides in
        compose.mainClock.advanceTimeBy(1_000)
        // the row's own click: rows low in a long drawer are below the screen's edge
        compose.onAllNodes(hasText(name) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.mainClock.advanceTimeBy(1_000)
    }

    /** Opens the details of a listed contact or role through its photo, letter or role icon (a tap on the row picks it). */
    fun openDetails(name: String) {
        val icon = hasClickAction() and hasAnyAncestor(hasText(name)) and !hasText(name)
        assertTrue(AppLauncher.screenText(), waitUntil { compose.onAllNodes(icon).fetchSemanticsNodes().isNotEmpty() })
        compose.onAllNodes(icon).onLast().performClick()
    }

    /** Lets a move from the inbox to another screen end (the inbox's title leaves the screen). */
    fun leftTheInbox() = assertTrue("${calls()}\n${AppLauncher.screenText()}",
        waitUntil { compose.mainClock.advanceTimeBy(100); !isShown("Group 1009.1") })

    /** FileProvider keeps the folders of the first test's app for good: each test's app gets its own. */
    @Before
    fun freshFileProvider() = (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
        .apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    /** Opens the drawer from the bar of any screen (inbox, contacts, web pages) and picks its row [name]. */
    fun drawerFrom(name: String) {
        compose.onAllNodes(hasContentDescription("menu") or hasContentDescription("Open navigation drawer", ignoreCase = true))
            .onFirst().performClick()
        compose.mainClock.advanceTimeBy(1_000)
        // the row's own click (rows low in the drawer are below the screen's edge)
        compose.onAllNodes(hasText(name) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.mainClock.advanceTimeBy(1_000)
    }
}
