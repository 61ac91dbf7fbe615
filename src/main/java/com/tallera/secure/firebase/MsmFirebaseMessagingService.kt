package com.tallera.secure.firebase

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.tallera.common.constants.BROADCAST_CONTACT_ID
import com.tallera.common.constants.BROADCAST_LICENSE
import com.tallera.common.constants.BROADCAST_MSG_ID
import com.tallera.common.constants.BROADCAST_ROLE_DELETED
import com.tallera.common.constants.BROADCAST_ROLE_ID
import com.tallera.common.constants.BROADCAST_THREAD_ID
import com.tallera.common.constants.BROADCAST_VERSION
import com.tallera.common.constants.CONTACT_CHANGED_INTENT
import com.tallera.common.constants.CONTACT_LIST_CHANGED_INTENT
import com.tallera.common.constants.LOGIN_INFO_CHANGED_INTENT
import com.tallera.common.constants.MAIN_ACTIVITY_NEW_MESSAGE_CLICKED
import com.tallera.common.constants.NEW_MESSAGE_INTENT
import com.tallera.common.constants.NOTIFY_LICENSE
import com.tallera.common.constants.ROLE_CHANGED_INTENT
import com.tallera.common.constants.THREAD_ID
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.NotificationChannelDefinitions
import com.tallera.secure.R
import com.tallera.secure.main.MainActivity
import com.tallera.secure.main.updateBinaryToken

/**
 * Receives the pushes of the web services. A push is a data message:
 * - "type": the local broadcast it becomes, "com.tallera.secure." + type, one of
 *   NewMessageNotification, LoginInfoChangedNotification, RoleChangedNotification,
 *   ContactChangedNotification, ContactListChangedNotification;
 * - the broadcast's extras under their own names: License, threadID, msgID, contactID, roleId,
 *   roleDeleted, version;
 * - for a new message also "title", "message", "priority" (0-2) and "sound" (a sound name of
 *   NotificationChannelDefinitions).
 * A new message is also shown as a notification (id msgID, which the releases cancel once the
 * message is read); tapping it opens MainActivity with the thread and license.
 */
class MsmFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val action = "com.tallera.secure.${data["type"]}"
        if (action !in broadcastActions) return

        val broadcast = Intent(action)
        data[BROADCAST_LICENSE]?.let { broadcast.putExtra(BROADCAST_LICENSE, it) }
        for (key in intExtras) {
            data[key]?.toIntOrNull()?.let { broadcast.putExtra(key, it) }
        }
        data[BROADCAST_ROLE_DELETED]?.let { broadcast.putExtra(BROADCAST_ROLE_DELETED, it.toBoolean()) }

        if (action == NEW_MESSAGE_INTENT) {
            showNewMessageNotification(data)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    private fun showNewMessageNotification(data: Map<String, String>) {
        val license = data[BROADCAST_LICENSE]
        val threadId = data[BROADCAST_THREAD_ID]?.toIntOrNull() ?: 0
        val messageId = data[BROADCAST_MSG_ID]?.toIntOrNull() ?: 0
        val priority = data["priority"]?.toIntOrNull() ?: 1
        val channelId = NotificationChannelDefinitions.getDefinition(data["sound"] ?: "")
            .getChannelId(priority, true)

        val intent = Intent(this, MainActivity::class.java)
            .putExtra(MAIN_ACTIVITY_NEW_MESSAGE_CLICKED, true)
            .putExtra(THREAD_ID, threadId)
            .putExtra(NOTIFY_LICENSE, license)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(
            this, messageId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val title = data["title"]
            ?: license?.let { DataAccess.Config().getAccount(it)?.systemName }
            ?: getString(R.string.app_name)
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(data["message"])
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        NotificationManagerCompat.from(this).notify(messageId, notification)
    }

    override fun onNewToken(token: String) {
        // Stored in the form checkFCMToken stores, then sent to every customer's web service.
        val binaryToken = "GCM:$token"
        DataAccess.Config().binaryToken = binaryToken
        updateBinaryToken(binaryToken)
    }

    private companion object {
        val broadcastActions = listOf(
            NEW_MESSAGE_INTENT,
            LOGIN_INFO_CHANGED_INTENT,
            ROLE_CHANGED_INTENT,
            CONTACT_CHANGED_INTENT,
            CONTACT_LIST_CHANGED_INTENT
        )
        val intExtras = listOf(
            BROADCAST_THREAD_ID,
            BROADCAST_MSG_ID,
            BROADCAST_CONTACT_ID,
            BROADCAST_ROLE_ID,
            BROADCAST_VERSION
        )
    }
}
