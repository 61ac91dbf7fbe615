/*
 * Launches MainActivity through AppLauncher and checks three ways start-up can go. A fresh install
 * shows the Do Not Disturb prompt before registration. Missing Play services ends in a dialog
 * whose OK restarts MainActivity. A null FCM token stops start-up with an error text. Each failing
 * case changes static state in StandInGoogleApiAvailability or StandInFirebaseMessaging before
 * launch, and AppTest's @After puts both back.
 */
package com.tallera.secure.main

import android.app.NotificationManager
import android.content.DialogInterface
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.onNodeWithText
import com.google.android.gms.common.ConnectionResult
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.R
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.google.StandInFirebaseMessaging
import stubs.google.StandInGoogleApiAvailability

class AppStartTest : AppTest() {

    @Test
    fun freshInstallAsksForDoNotDisturbThenOpensLicenceRegistration() {
        AppLauncher.launch()
        compose.onNodeWithText("Submit").assertDoesNotExist()
        // firstNotNullOf throws if no window holds a negativeButton, so this line also asserts
        // that the prompt is showing.
        val notNow = AppLauncher.windows().firstNotNullOf { it.findViewById<Button>(R.id.negativeButton) }
        assertTrue(AppLauncher.screenText().contains("Allow Do Not Disturb access"))

        notNow.performClick()
        // The click's work is posted to the main looper, and idle() runs it so that registration
        // is composed before the checks.
        AppLauncher.idle()

        compose.onNodeWithText("Add New Account").assertExists()
        compose.onNodeWithText("Submit").assertExists()
        assertTrue(DataAccess.Config().doNotDisturbPrompted)
        // The token from StandInFirebaseMessaging, which AppTest resets after each test, is stored
        // with "GCM:" in front.
        assertEquals("GCM:stand-in-fcm-token", DataAccess.Config().binaryToken)
        // one channel per sound and priority; the high-priority ones may bypass Do Not Disturb
        val channels = AppLauncher.app.getSystemService(NotificationManager::class.java)!!.notificationChannels
        assertEquals(12 * 3, channels.size)
        assertTrue(channels.single { it.id == "alarm2Dnd" }.canBypassDnd())
        assertTrue(DataAccess.Config().createdAllNotificationChannels)
    }

    @Test
    fun withoutPlayServicesTheAppStopsAndOkRestartsIt() {
        // Skips the prompt so that it cannot cover the error dialog.
        promptedBefore()
        StandInGoogleApiAvailability.availability = ConnectionResult.SERVICE_MISSING
        AppLauncher.launch()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppLauncher.screenText().contains("Google Play Services needs to be installed or updated(1)"))
        compose.onNodeWithText("Submit").assertDoesNotExist()

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppLauncher.idle()
        val restart = shadowOf(AppLauncher.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
    }

    @Test
    fun withoutAnFcmTokenTheAppStops() {
        promptedBefore()
        StandInFirebaseMessaging.fcmToken = null
        AppLauncher.launch()

        assertTrue(AppLauncher.screenText().contains("Could not get registration ID from Google."))
    }
}
