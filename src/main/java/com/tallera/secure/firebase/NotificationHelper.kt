package com.tallera.secure.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.NotificationChannelDefinitions
import com.tallera.common.enums.Priority

/**
 * The app's notification channels: one per sound (NotificationChannelDefinitions) and message
 * priority, with the id NotificationChannelDefinitions.getChannelId gives. The high-priority
 * channels are the "Dnd" ones, which may bypass Do Not Disturb once the app has notification
 * policy access (so they are created again after DoNotDisturbDialog's settings screen).
 */
class NotificationHelper(private val context: Context) {

    fun createAllChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            for (definition in NotificationChannelDefinitions.entries) {
                for (priority in Priority.entries) {
                    val channel = NotificationChannel(
                        definition.getChannelId(priority.ordinal, true),
                        "${definition.soundLabel} (${priority.name})",
                        importance(priority)
                    )
                    channel.setSound(definition.soundUri, audioAttributes)
                    if (priority == Priority.High) {
                        channel.setBypassDnd(true)
                    }
                    notificationManager.createNotificationChannel(channel)
                }
            }
        }
        DataAccess.Config().createdAllNotificationChannels = true
    }

    private fun importance(priority: Priority): Int = when (priority) {
        Priority.Low -> NotificationManager.IMPORTANCE_LOW
        Priority.Normal -> NotificationManager.IMPORTANCE_DEFAULT
        Priority.High -> NotificationManager.IMPORTANCE_HIGH
    }
}
