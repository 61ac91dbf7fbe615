package com.tallera.secure68.start

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.core.content.FileProvider
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.tallera.secure.main.MainActivity
import com.tallera.secure.start.AppLauncher
import java.io.File
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Base of the API 8 messaging, contacts and drawer tests: the steps they share. */
abstract class Messaging8Test : Release8AppTest() {
    lateinit var app: ActivityController<MainActivity>

    @Before
    fun fileTypes() {
        // FileProvider keeps the roots of the first test's data folder: each test has its own
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        listOf("pdf" to "application/pdf", "png" to "image/png", "mp4" to "video/mp4", "m4a" to "audio/mp4").forEach { (ext, type) ->
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(ext, type)
        }
    }

    /** The release opens on the inbox of the seeded user. */
    fun signIn() {
        app = start()
        waitFor("Shift change")
    }

    /** A file on the phone, as a picker hands it over. */
    fun phoneFile(name: String, bytes: ByteArray): Uri =
        Uri.fromFile(File(AppLauncher.app.cacheDir, name).apply { writeBytes(bytes) })

    /** Answers the activity the app started for a result (a picker) with [data]. */
    fun answerPicker(data: Intent?) {
        waitUntil { shadowOf(app.get()).peekNextStartedActivityForResult() != null }
        val request = shadowOf(app.get()).nextStartedActivityForResult
        shadowOf(app.get()).receiveResult(request.intent, Activity.RESULT_OK, data)
    }

    fun openDrawer() {
        compose.onAllNodes(hasContentDescription("") and hasClickAction()).onFirst().performClick()
        compose.mainClock.advanceTimeBy(1_000)
    }

    fun drawerTo(page: String) {
        openDrawer()
        compose.onAllNodesWithText(page).onFirst().performClick()
        compose.mainClock.advanceTimeBy(1_000)
    }

    /** After the inbox's New message button: its screen is up and the inbox, whose rows also say "Subject", is gone. */
    fun waitForNewMessage() {
        val up = waitUntil {
            compose.onAllNodesWithText("Subject").fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodesWithText("Subject: ", substring = true).fetchSemanticsNodes().isEmpty()
        }
        if (!up) throw AssertionError("no new message screen:\n${AppLauncher.screenText()}")
    }

    /** In the new message screen: the contacts sheet, a circle, one of its contacts (or "Select all"). */
    fun pickContact(name: String, circle: String = "All") {
        compose.onAllNodesWithContentDescription("Contacts").onFirst().performClick()
        compose.mainClock.advanceTimeBy(1_000)
        val close = hasContentDescription("Close") and hasClickAction()
        waitUntil { compose.onAllNodes(close).fetchSemanticsNodes().isNotEmpty() } // the sheet is up
        waitFor(circle)
        compose.onAllNodesWithText(circle).onFirst().performClick()
        waitFor(name)
        compose.onAllNodesWithText(name).onFirst().performClick()
        compose.onAllNodes(close).onFirst().performClick()
        compose.mainClock.advanceTimeBy(1_000)
        waitUntil { compose.onAllNodesWithText("Select all").fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Waits until the stand-in has had no call for half a second and no loading spinner is left: a
     * spinner swallows taps, and never lets Compose idle, even for the next test.
     */
    fun settle() {
        var calls = -1
        var quietSince = 0L
        waitUntil {
            if (stub.requests.size != calls) calls = stub.requests.size.also { quietSince = System.nanoTime() }
            System.nanoTime() - quietSince > 500_000_000L &&
                compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty()
        }
    }

    /** The activities the app started since the last call, e.g. a viewer or a call. */
    fun startedActivities(): List<Intent> =
        generateSequence { shadowOf(AppLauncher.app).nextStartedActivity }.toList()
}
