package com.tallera.common.utils

import android.app.NotificationManager
import android.content.Context
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.NotificationChannelDefinitions

/**
 * This method checks whether the notification channel for a given notification can bypass Do Not Disturb.
 * Notifications from a channel that can not bypass DND can be deprioritized from the notification shade
 * if DND is enabled, causing this user to not see potentially important MSM messages.
 * If the channel can not bypass DND and the user has not already been prompted about it,
 * [showDialog] is invoked so the user can be told about it.
 *
 * @param channelId NotificationChannelDefinitions.ordinal.
 */
fun Context.checkDndTone(
    channelId: Int,
    showDialog: () -> Unit,
){
    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // No point in doing all this checking if DND is not allowed
    if (!notificationManager.isNotificationPolicyAccessGranted) {
        return
    }

    // channelId must be a valid ordinal, or the values() lookup throws
    // ArrayIndexOutOfBoundsException.
    val id = NotificationChannelDefinitions.values()[channelId].getChannelId(2, true)

    // Get the notification channel object for the current notification we're trying to send
    val notificationChannel = notificationManager.getNotificationChannel(id)

    // If the notification channel's ability to bypass DND is false, and the user has not
    // already been prompted about this, then show them the prompt.
    if(notificationChannel?.canBypassDnd() == false &&
        !DataAccess.Config().hasDoNotDisturbChannelPrompted(id)) {
        // If no channel is found, the ?. call yields null, which is not false, so no dialog is
        // shown.
        showDialog()
    }
}
