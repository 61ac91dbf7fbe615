package com.tallera.secure67.start

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.models.Account
import com.tallera.secure.main.MainActivity
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import com.tallera.secure.start.retrying
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.annotation.Config
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.Api7Data
import stubs.api7

/** Helpers of the tests that run the API 7 release from the app's start against the stand-in, on a phone-sized screen. */
@Config(qualifiers = "w411dp-h891dp")
abstract class Release7Test : AppTest() {
    val license = "1007.1.AB12"
    var app: ActivityController<MainActivity>? = null

    /** An earlier test's windows (a spinning loader keeps its recomposer busy) would never let Compose idle: they go first. */
    @get:Rule(order = -1)
    val noLeftovers = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                AppLauncher.closeWindows()
                base.evaluate()
            }
        }
    }

    @Before
    fun prompted() {
        promptedBefore()
        // the loading spinner never idles: the test moves the Compose clock itself
        compose.mainClock.autoAdvance = false
    }

    @After
    fun close() {
        // lets the calls the app started finish, so that none (or its retry) reaches the next test's server
        var made = -1
        var quiet = 0
        retrying {
            settle()
            Thread.sleep(100)
            quiet = if (stub.requests.size == made) quiet + 1 else 0
            made = stub.requests.size
            quiet == 3
        }
        runCatching { app?.takeUnless { it.get().isDestroyed }?.pause()?.stop()?.destroy() }
        AppLauncher.closeWindows()
    }

    /** Waits (bounded) until [condition] holds, moving the looper and the Compose clock. */
    fun waitUntil(condition: () -> Boolean): Boolean {
        return retrying {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeBy(50)
            condition().also { if (!it) Thread.sleep(25) }
        }
    }

    fun waitFor(text: String, substring: Boolean = false) {
        if (waitUntil { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }) return settle()
        show("missing $text")
        compose.onNodeWithText(text, substring).assertExists()
    }

    fun show(name: String) = println("===== screen: $name\n${AppLauncher.screenText()}\n===== calls: ${calls()}")

    val api7: Api7Data get() = stub.api7

    /** The methods called so far. */
    fun calls() = stub.requests.map { it.substringAfterLast('/') }

    fun openSetup() {
        app = AppLauncher.launch()
        compose.onNode(hasSetTextAction()).performTextInput(license)
        compose.onNodeWithText("Submit").performClick()
        waitFor("Existing User")
    }

    /** Types into the fields with these labels, then lets Compose draw the frame. */
    fun type(vararg fields: Pair<String, String>) {
        fields.forEach { (label, value) -> compose.onNodeWithText(label).performTextInput(value) }
        settle()
    }

    /** Clicks the node with this text through its click action (it may lie below the small Robolectric window). */
    fun click(text: String) {
        settle()
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        settle()
    }

    /** Moves the Compose clock past screen transitions. */
    fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeBy(50)
        }
    }

    fun addUser(username: String, password: String) {
        type("Username" to username, "Password" to password)
        click("Add User")
    }
}
