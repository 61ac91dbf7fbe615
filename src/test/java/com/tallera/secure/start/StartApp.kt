package com.tallera.secure.start

import android.widget.Button
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tallera.secure.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.google.StandInFirebaseMessaging
import stubs.google.StandInGoogleApiAvailability

/**
 * The app's start, as the README's command runs it (mvn -B -o test -Dtest=StartApp): a fresh
 * install shows the Do-Not-Disturb prompt; "Not now" leads on to the first screen. Each screen's
 * text is printed and a PNG of it saved under target/start.
 */
@RunWith(AndroidJUnit4::class)
@Config(
    shadows = [StandInGoogleApiAvailability::class, StandInFirebaseMessaging::class],
    qualifiers = "w411dp-h891dp" // a phone's screen
)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AppLauncher.startStubServer().use {
            AppLauncher.launch()
            AppLauncher.show("1-start")
            val notNow = AppLauncher.windows().firstNotNullOfOrNull { it.findViewById<Button>(R.id.negativeButton) }
            if (notNow != null) {
                notNow.performClick()
                AppLauncher.idle()
                AppLauncher.show("2-after-prompt")
            }
        }
    }
}
