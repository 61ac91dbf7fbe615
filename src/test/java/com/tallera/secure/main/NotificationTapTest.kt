/*
 * Sends the running MainActivity a new intent shaped like a tapped new-message notification,
 * carrying thread 7 and a licence. If the licence is the current account's, the activity stays and
 * broadcasts the thread ID locally. If it belongs to another account, that licence becomes current
 * and the activity finishes. The activity it then starts opens that account's release fragment
 * with the thread ID as an argument.
 */
package com.tallera.secure.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import com.tallera.secure.start.account
import com.tallera.secure.start.releaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NotificationTapTest : AppTest() {
    private val day by lazy { account("1008.1.CD34", "Day shift") }
    private val desk by lazy { account("1009.1.GH78", "Front desk") }

    @Before
    fun accounts() {
        promptedBefore()
        register(day, desk)
        DataAccess.Config().currentLicense = day.license
    }

    private fun tap(license: String) = Intent(AppLauncher.app, MainActivity::class.java)
        .putExtra("mainActivityNewMessageBroadcast", true)
        .putExtra("threadId", 7)
        .putExtra("license", license)

    @Test
    fun aTapForTheCurrentAccountOpensTheThreadInPlace() {
        val app = AppLauncher.launch()
        val opened = mutableListOf<Int>()
        // The receiver is registered after launch and before the tap, so only the tap's broadcast
        // is collected. The extra is read back as "threadID", not as the "threadId" that was sent.
        LocalBroadcastManager.getInstance(AppLauncher.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { opened += intent.getIntExtra("threadID", 0) }
        }, IntentFilter("com.tallera.secure.ClickedNewMessageNotification"))

        app.newIntent(tap(day.license))
        AppLauncher.idle()

        assertEquals(listOf(7), opened)
        assertEquals(day.license, DataAccess.Config().currentLicense)
    }

    @Test
    fun aTapForAnotherAccountSwitchesToItAndOpensTheThread() {
        val app = AppLauncher.launch()

        app.newIntent(tap(desk.license))

        assertEquals(desk.license, DataAccess.Config().currentLicense)
        assertTrue(app.get().isFinishing)
        val restart = shadowOf(AppLauncher.app).nextStartedActivity
        // The intent that the finishing activity started is launched as a fresh MainActivity to
        // see what it opens.
        val release = AppLauncher.launch(restart).releaseFragment()!!
        assertEquals(desk, release.account())
        assertEquals(7, release.arguments!!.getInt("notificationThreadId"))
    }
}
