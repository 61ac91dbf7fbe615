package com.tallera.secure68.start

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import com.tallera.secure.start.retrying
import java.time.Duration
import android.content.Intent
import org.junit.Rule
import org.robolectric.android.controller.ActivityController
import com.tallera.secure.main.MainActivity
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.Api8Data

/**
 * Base of the API 8 tests that run the app from its start against the stand-in (customer 1008,
 * seeded from stubs/data/api8.json).
 */
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class Release8AppTest : AppTest() {
    /** An earlier test's screens (a spinning loader) would keep Compose busy: they go first. */
    @get:Rule(order = -1)
    val noLeftovers = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                AppLauncher.closeWindows()
                base.evaluate()
            }
        }
    }

    fun launch(intent: Intent = AppLauncher.launcherIntent()) = AppLauncher.launch(intent)

    val api8: Api8Data get() = Api8Data.installed!!

    /** Lets the replies of the stand-in (on OkHttp's threads) reach the main looper. */
    fun waitUntil(condition: () -> Boolean): Boolean =
        retrying {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeByFrame() // animations (a swiped row's) end on Compose's clock
            // a loading spinner shown now would never let Compose idle: the condition looks without waiting for it
            compose.mainClock.autoAdvance = false
            val met = try { condition() } finally { compose.mainClock.autoAdvance = true }
            met.also { if (!it) Thread.sleep(25) }
        }

    fun waitFor(text: String) {
        if (!waitUntil { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }) {
            throw AssertionError("\"$text\" not on the screen:\n${AppLauncher.screenText()}")
        }
    }

    fun calls() = stub.requests.map { it.substringAfterLast('/') }

    /** A fresh install: the licence is registered and the release's account setup is shown. */
    fun openAccountSetup() {
        promptedBefore()
        launch()
        compose.onNode(hasSetTextAction()).performTextInput("1008.1.CD34")
        compose.onNodeWithText("Submit").performClick()
        waitFor("Don't have an account?")
    }

    /** A later start of a device set up for [userName] with [password] stored: the release opens on its inbox. */
    fun start(password: String = "secret", userName: String = "user", contactId: Int = 5): ActivityController<MainActivity> {
        promptedBefore()
        register(account("1008.1.CD34", contactId = contactId).copy(password = password, username = userName))
        DataAccess.Config().currentLicense = "1008.1.CD34"
        return launch()
    }
}
