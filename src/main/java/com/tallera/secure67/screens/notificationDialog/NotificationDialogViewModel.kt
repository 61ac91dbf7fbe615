/*
 * Backs the notification dialog by passing on/off requests to NotificationRepo and by owning the
 * ringtone preview players. Disabling formats the start and end times in UTC before sending them.
 * If the repo reports InvalidArgument, an error dialog is shown through dialogState. Each player
 * from getMsmPlayer is registered here. It stays until removePlayer drops it, so stopPlayers,
 * saveRingtone and onCleared can stop or release it.
 */
package com.tallera.secure67.screens.notificationDialog

import android.content.Context
import androidx.lifecycle.ViewModel
import com.tallera.common.enums.Priority
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure67.networking.responseClasses.AwayMessage
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.networking.utils.MsmCallback
import com.tallera.secure67.repositories.NotificationRepo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * ViewModel managing state and logic for the notification dialog.
 */
class NotificationDialogViewModel(
    private val notificationRepo: NotificationRepo,
    val loginResult: MutableStateFlow<LoginResult>
) : ViewModel() {
    /**
     * Only players still in this list are stopped by stopPlayers or released by onCleared; one
     * dropped through removePlayer must be released by its caller.
     */
    private val mediaPlayers = mutableListOf<MsmMediaPlayer>()
    val dialogState = MsmDialogState()

    fun enableNotifications() {
        notificationRepo.enableNotifications()
    }

    fun disableNotifications(
        startTime: Date,
        endTime: Date,
        awayMessage: AwayMessage,
        onComplete: () -> Unit
    ) {
        // The pattern has no seconds and a 12-hour clock with an AM/PM marker, so 14:05 UTC
        // becomes "02:05PM". Locale.US keeps the server's digits and marker in any device language.
        val dateFormat = SimpleDateFormat("MM/dd/yyyy hh:mma", Locale.US)
        // Without this the formatter would use the device's default zone, shifting the times sent
        // to the server.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")

        notificationRepo.disableNotificationsRequest(
            dateFormat.format(startTime),
            dateFormat.format(endTime),
            awayMessage.text,
            awayMessage.type,
            onComplete,
            onDisableNotificationError()
        )
    }

    private fun onDisableNotificationError() =
        object : MsmCallback.MsmError {
            // Returns true only for InvalidArgument, after showing the dialog; every other code
            // returns false and shows nothing.
            override fun resultCodeError(it: ResultCodes): Boolean {
                if (it == ResultCodes.InvalidArgument) {
                    dialogState.setDialog(
                        "ERROR",
                        "Cannot have an empty away message",
                        null,
                        DialogButton(text = "Ok") { dialogState.dismiss() }
                    )
                    return true
                }
                return false
            }
        }

    fun saveRingtone(ringtoneResource: Int, priority: Priority) {
        // Stopping first keeps a previewing ringtone from playing on after the choice is saved.
        stopPlayers()
        notificationRepo.updateContactSound(priority, ringtoneResource)
    }

    fun removePlayer(player: MsmMediaPlayer) {
        mediaPlayers.remove(player)
    }

    /**
     * Creates and registers a new [MsmMediaPlayer].
     */
    fun getMsmPlayer(context: Context, resource: Int): MsmMediaPlayer {
        // Each player's lambda calls stopPlayers, so it stops every registered player that is
        // playing, not only itself.
        val player = MsmMediaPlayer(context, resource) {
            stopPlayers()
        }
        mediaPlayers.add(player)
        return player
    }

    /**
     * Stops all currently playing audio players.
     */
    fun stopPlayers() {
        mediaPlayers.forEach {
            // Players not reporting playing are skipped, so stop is never called on an idle
            // player.
            if (it.getIsPlaying.value) {
                it.stop()
            }
        }
    }

    override fun onCleared() {
        mediaPlayers.forEach {
            it.releasePlayer()
        }
        super.onCleared()
    }
}
