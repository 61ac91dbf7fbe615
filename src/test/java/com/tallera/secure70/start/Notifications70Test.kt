/*
 * Checks notification behaviour of a signed-in API 9 account: the notification settings screen,
 * the ringtone choices and the handling of Firebase pushes. push hands a RemoteMessage with the
 * given data straight to the app's messaging service. Each test reads the effects back from the
 * stub user, the notification manager's shadow and the screen. openNotificationSettings registers
 * each channel's sound with the shadow media player before start, then opens the settings from the
 * inbox.
 */
package com.tallera.secure70.start

import android.app.NotificationManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.google.firebase.messaging.RemoteMessage
import com.tallera.common.enums.NotificationChannelDefinitions
import com.tallera.secure.firebase.MsmFirebaseMessagingService
import com.tallera.secure.start.AppLauncher
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.Api9Message
import stubs.api9

/** Notifications, ringtones and pushes of an API 9 account, from the app's start. */
class Notifications70Test : Release70Test() {
    /**
     * Getters look up the stub user and the notification manager on each access, so every read
     * sees the latest state.
     */
    private val user get() = stub.api9.user(1009, "user")!!
    private val notifications get() = AppLauncher.app.getSystemService(NotificationManager::class.java)!!
    /**
     * lazy builds and creates the service through Robolectric on the first push, which in these
     * tests comes after start.
     */
    private val messaging by lazy { Robolectric.buildService(MsmFirebaseMessagingService::class.java).create().get() }

    private fun push(vararg data: Pair<String, String>) =
        messaging.onMessageReceived(RemoteMessage.Builder("stand-in@fcm").setData(mapOf(*data)).build())

    private fun openNotificationSettings() {
        // the ringtones' previews play the app's raw sounds
        NotificationChannelDefinitions.values().forEach {
            // Each channel's raw sound gets a 1000 ms duration and no preparation delay, so the
            // shadow player can prepare the previews.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${AppLauncher.app.packageName}/${it.soundResource}"),
                ShadowMediaPlayer.MediaInfo(1000, 0))
        }
        start()
        assertShown("Shift change")
        compose.onNodeWithContentDescription("Notifications on").performClick()
        assertShown("Notification Settings")
    }

    @Test
    fun notificationsAreTurnedOffWithAnAwayMessageAndOnAgain() {
        openNotificationSettings()
        // onNode requires exactly one toggleable node. Turning it off brings up the away-message
        // field.
        compose.onNode(isToggleable()).performClick()
        assertShown("Away Message")
        // The last text field on screen is the away message's.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("At the conference")
        compose.onNodeWithText("Update").performClick()

        // Both the disabled flag and the away text must reach the stub user.
        assertTrue(waitUntil { user.notificationsDisabled && user.awayMessage == "At the conference" })
        assertShown("OFF")
        compose.onNodeWithContentDescription("Notifications off").performClick()
        assertShown("Notifications Disabled", "At the conference")
        compose.onNodeWithText("Remove Away Message").performClick()
        assertTrue(waitUntil { !user.notificationsDisabled })
        assertShown("Notifications Enabled")
    }

    @Test
    fun normalAndHighPriorityRingtonesAreSavedAndTheDoNotDisturbOverrideIsOffered() {
        openNotificationSettings()
        // the phone lets the app see Do Not Disturb, and the pager's channel may not override it
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        // The same channel id is read again at the end to check that its bypass flag stayed off.
        notifications.getNotificationChannel(NotificationChannelDefinitions.Pager.getChannelId(2, true)).setBypassDnd(false)

        compose.onNodeWithText("Chimes").performScrollTo().performClick()
        // Each choice is saved as the sound's ordinal: Chimes as the normal sound, then Pager as
        // the high-priority sound. Choosing Pager must leave the normal sound unchanged.
        assertTrue(waitUntil { user.sound == NotificationChannelDefinitions.Chimes.ordinal })
        compose.onNodeWithText("High Priority").performClick()
        assertShown("Pager")
        compose.onNodeWithText("Pager").performScrollTo().performClick()
        assertTrue(waitUntil { user.highPrioritySound == NotificationChannelDefinitions.Pager.ordinal })
        assertEquals(user.sound, NotificationChannelDefinitions.Chimes.ordinal)
        assertFalse(notifications.getNotificationChannel(NotificationChannelDefinitions.Pager.getChannelId(2, true)).canBypassDnd())
        assertShown("Do Not Disturb")
    }

    @Test
    fun aNewMessagePushIsNotifiedRefreshesTheInboxAndItsTapOpensTheThread() {
        start()
        assertShown("Lab results")
        // The message is added to thread 101 in the stub before the push, so the inbox refresh
        // that the push triggers can find it.
        stub.api9.threads.getValue(1009).first { it.threadId == 101 }.messages +=
            Api9Message(1012, 101, 7, "Sample 2 is ready.", 1, Instant.now())
        push("type" to "NewMessageNotification", "License" to licence, "threadID" to "101", "msgID" to "1012",
            "priority" to "1", "sound" to "chimes", "message" to "Sample 2 is ready.")

        assertShown("Sample 2 is ready.")
        // The notification is posted under message id 1012. Its content intent is replayed as a
        // new intent to the running activity, which must then open the thread.
        val posted = shadowOf(notifications).getNotification(1012)
        app!!.newIntent(shadowOf(posted.contentIntent).savedIntent)
        assertShown("Are the results in?", "Type your message")
    }

    @Test
    fun loginInfoAndOwnContactPushesShowTheChangedUser() {
        start()
        assertShown("Shift change")
        // The stub user is renamed before each push, so the new name on screen shows that the push
        // made the app fetch the user again.
        user.name = "Terry Renamed"
        push("type" to "LoginInfoChangedNotification", "License" to licence)
        assertTrue(waitUntil { "GetLoginInfo" in calls() })
        drawerTo("Settings")
        assertShown("Terry Renamed")

        // a change of the user's own contact does the same
        user.name = "Terry Contact"
        // Contact 5 is the account's own contact, so this push must also update the shown name.
        push("type" to "ContactChangedNotification", "License" to licence, "contactID" to "5")
        assertShown("Terry Contact")
    }
}
