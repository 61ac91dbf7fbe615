/*
 * Manages the notification dialog's state: it turns notifications on, sends a request to turn them
 * off for a time window with an away message, saves a contact sound per priority, and tracks
 * ringtone preview players. When notifications are disabled, both dates are formatted in UTC, and
 * an error handler is passed that shows an error through dialogState. Every player made by
 * getMsmPlayer joins mediaPlayers and gets a callback that stops every tracked player that is
 * playing. Saving a ringtone also stops them all, and onCleared releases every player still
 * tracked. Callers should pass a player to removePlayer once they have released it.
 */
package com.tallera.secure68.screens.notificationDialog

import android.content.Context
import androidx.annotation.RawRes
import androidx.lifecycle.ViewModel
import com.tallera.common.enums.Priority
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure68.networking.responseClasses.AwayMessage
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.repositories.NotificationRepo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow

class NotificationDialogViewModel(
    private val notificationRepo: NotificationRepo,
    val loginResult: MutableStateFlow<LoginResult>
) : ViewModel() {

    val dialogState = MsmDialogState()

    fun enableNotifications() {
        return notificationRepo.enableNotifications()
    }

    fun disableNotifications(
        startTime: Date,
        endTime: Date,
        awayMessage: AwayMessage,
        onComplete: () -> Unit
    ) {
        // Formats in UTC so the sent times don't depend on the device's time zone. "hh" is a
        // 12-hour clock with an "a" AM/PM marker, in Locale.US whatever the device language.
        val utcDateFormat =
            SimpleDateFormat("MM/dd/yyyy hh:mma", Locale.US)
                .apply {
                    this@apply.timeZone = TimeZone.getTimeZone("UTC")
                }

        // onComplete is passed by name, and a new error handler object is built for each request.
        notificationRepo.disableNotificationsRequest(
            utcDateFormat.format(startTime),
            utcDateFormat.format(endTime),
            awayMessage.text,
            awayMessage.type,
            onComplete = onComplete,
            onDisableNotificationError()
        )
    }

    /**
     * Returns true only for ResultCodes.InvalidArgument, after showing the empty away message
     * dialog. Any other result code returns false and shows nothing here.
     */
    private fun onDisableNotificationError() = object : MsmCallback.MsmError {
        override fun resultCodeError(resultCode: ResultCodes): Boolean {
            if (resultCode == ResultCodes.InvalidArgument) {
                dialogState.setDialog(
                    "ERROR",
                    "Cannot have an empty away message",
                    null,
                    DialogButton("Ok", onClick = {
                        dialogState.dismiss()
                    })
                )
                return true
            }
            return false
        }
    }

    fun saveRingtone(ringtoneResource: Int, priority: Priority) {
        // Stops any preview playback before the chosen sound is stored for that priority.
        stopPlayers()
        notificationRepo.updateContactSound(priority, ringtoneResource)
    }

    /**
     * Players are added only by getMsmPlayer and removed only by removePlayer. Any player still in
     * the list when the model is cleared is released in onCleared.
     */
    private val mediaPlayers = ArrayList<MsmMediaPlayer>()

    fun removePlayer(player: MsmMediaPlayer) {
        mediaPlayers.remove(player)
    }

    fun getMsmPlayer(context: Context, @RawRes resourceId: Int): MsmMediaPlayer {
        // The callback given to each player runs stopPlayers, which stops every tracked player
        // that is playing, including this one.
        return MsmMediaPlayer(context, resourceId) {
            stopPlayers()
        }.also {
            mediaPlayers += it
        }
    }

    internal fun stopPlayers() {
        mediaPlayers.forEach { mediaPlayer ->
            if (mediaPlayer.getIsPlaying.value) {
                mediaPlayer.stop()
            }
        }
    }

    override fun onCleared() {
        mediaPlayers.forEach { player ->
            player.releasePlayer()
        }
        super.onCleared()
    }
}
