package com.tallera.secure68.account

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.tallera.secure68.start.Release8AppTest
import java.time.Duration
import org.junit.After
import org.robolectric.Shadows.shadowOf

/** Base of the API 8 tests of account upkeep, shared devices and registration. */
abstract class Account8AppTest : Release8AppTest() {
    val user get() = api8.user(1008, "user")!!

    fun fill(label: String, text: String) {
        compose.onNodeWithText(label).performTextClearance()
        compose.onNodeWithText(label).performTextInput(text)
    }

    fun click(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()

    fun gone(text: String) = waitUntil { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }

    /** Waits until the app's calls stop coming, so a change of the stand-in's state isn't met by a late start call. */
    fun settle() {
        var made = -1
        for (round in 1..40) {
            if (stub.requests.size == made) break
            made = stub.requests.size
            repeat(8) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); Thread.sleep(25) }
        }
    }

    /** A reply still on its way would open its screens (a spinner) in the next test: the calls end first. */
    @After
    fun letCallsEnd() = settle()

    /** Opens the drawer with the inbox's menu button and picks its row [name]. */
    fun drawerTo(name: String) {
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf("")) and hasClickAction())
            .onFirst().performClick()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) } // the drawer slides in
        compose.onAllNodesWithText(name).onFirst().performClick()
    }

    /** The settings, from the inbox of a later start of "user". */
    fun openSettings() {
        start()
        waitFor("Shift change")
        drawerTo("Settings")
        waitFor("Change your password")
    }

    companion object {
        const val DAY = 86_400_000L
    }
}
