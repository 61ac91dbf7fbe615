/*
 * Feeds RemoteMessage data maps to a Robolectric-built MsmFirebaseMessagingService and checks the
 * results. A new-message push posts a notification and broadcasts locally, while a role-changed
 * push only broadcasts with typed extras. An unknown type produces nothing, and a new token is
 * stored and sent once per customer. listen collects local broadcasts into received, and push
 * idles the main looper so queued work finishes before the assertions.
 */
package com.tallera.secure.firebase

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.RemoteMessage
import com.tallera.common.constants.NEW_MESSAGE_INTENT
import com.tallera.common.constants.ROLE_CHANGED_INTENT
import com.tallera.common.dataAccess.DataAccess
import com.tallera.secure.main.MainActivity
import com.tallera.secure.start.AppLauncher
import com.tallera.secure.start.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MsmFirebaseMessagingServiceTest : AppTest() {
    /**
     * lazy builds and creates the service on first use, after AppTest's setup has run.
     */
    private val service by lazy { Robolectric.buildService(MsmFirebaseMessagingService::class.java).create().get() }
    private val notifications get() = AppLauncher.app.getSystemService(NotificationManager::class.java)!!
    private val received = mutableListOf<Intent>()

    private fun listen(vararg actions: String) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received += intent }
        }
        // One receiver object is registered for each action, so received gets every matching
        // broadcast exactly once.
        actions.forEach { LocalBroadcastManager.getInstance(AppLauncher.app).registerReceiver(receiver, IntentFilter(it)) }
    }

    private fun push(vararg data: Pair<String, String>) {
        service.onMessageReceived(RemoteMessage.Builder("stand-in@fcm").setData(mapOf(*data)).build())
        // LocalBroadcastManager delivers through a handler on the main looper, so without this
        // idle received would still be empty.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aNewMessageIsNotifiedAndBroadcast() {
        // The channels must exist before the push posts to one of them.
        NotificationHelper(AppLauncher.app).createAllChannels()
        register(account("1008.1.CD34", systemName = "Night shift"))
        listen(NEW_MESSAGE_INTENT, ROLE_CHANGED_INTENT)

        push("type" to "NewMessageNotification", "License" to "1008.1.CD34", "threadID" to "7", "msgID" to "42",
            "priority" to "2", "sound" to "alarm", "message" to "Call the desk")

        // The notification id must be the msgID, 42. Sound "alarm" with priority "2" is expected
        // on channel alarm2Dnd. The title is the account's system name, not the message text.
        val posted = shadowOf(notifications).getNotification(42)
        assertEquals("alarm2Dnd", posted.channelId)
        assertEquals("Night shift", shadowOf(posted).contentTitle)
        // savedIntent is the Intent wrapped by the PendingIntent. Tapping must open MainActivity
        // with threadId as the Int 7, parsed from the pushed text "7".
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertTrue(tap.getBooleanExtra("mainActivityNewMessageBroadcast", false))
        assertEquals(7, tap.getIntExtra("threadId", 0))
        assertEquals("1008.1.CD34", tap.getStringExtra("license"))
        // single also proves that no ROLE_CHANGED_INTENT was sent for a new message.
        val broadcast = received.single()
        assertEquals(NEW_MESSAGE_INTENT, broadcast.action)
        assertEquals("1008.1.CD34", broadcast.getStringExtra("License"))
        assertEquals(7, broadcast.getIntExtra("threadID", 0))
    }

    @Test
    fun otherPushesAreOnlyBroadcastWithTypedExtras() {
        listen(NEW_MESSAGE_INTENT, ROLE_CHANGED_INTENT)

        push("type" to "RoleChangedNotification", "roleId" to "3", "roleDeleted" to "true", "version" to "12")
        // The unknown type must add neither a broadcast nor a notification, so received holds only
        // the role change.
        push("type" to "SomethingElse", "License" to "1008.1.CD34")

        val broadcast = received.single()
        assertEquals(ROLE_CHANGED_INTENT, broadcast.action)
        // The pushed strings must arrive as typed extras: "3" and "12" as Int, "true" as Boolean.
        // A wrongly typed extra would read back as the default.
        assertEquals(3, broadcast.getIntExtra("roleId", -1))
        assertTrue(broadcast.getBooleanExtra("roleDeleted", false))
        assertEquals(12, broadcast.getIntExtra("version", -1))
        assertFalse(shadowOf(notifications).allNotifications.isNotEmpty())
    }

    @Test
    fun aNewTokenIsStoredAndSentOncePerCustomer() {
        // Two licenses share customer 1008 and one is 1009. Each customer must get one
        // UpdateBinaryToken call on its own path form: .asmx for 1008, api/version9 for 1009.
        register(account("1008.1.CD34"), account("1008.1.1.EF56"), account("1009.1.GH78"))

        service.onNewToken("fresh")

        // The stored token carries a GCM: prefix before the value from onNewToken.
        assertEquals("GCM:fresh", DataAccess.Config().binaryToken)
        // Waits up to 30 seconds for both requests, then idles again so that any queued second
        // 1008 request would be counted below.
        compose.waitUntil(30_000) { "/c/1009/api/version9/UpdateBinaryToken" in stub.requests && "/c/1008/ws/MsmService.asmx/UpdateBinaryToken" in stub.requests }
        AppLauncher.idle()
        assertEquals(1, stub.requests.count { it == "/c/1008/ws/MsmService.asmx/UpdateBinaryToken" })
        assertEquals(1, stub.requests.count { it == "/c/1009/api/version9/UpdateBinaryToken" })
    }
}
