/*
 * ViewModel behind the notification dialog. It forwards enabling and disabling of notifications
 * and the ringtone choice to NotificationRepo. An InvalidArgument result from the disable request
 * becomes an error dialog on dialogState. It also tracks each MsmMediaPlayer it creates, so it can
 * stop previews that are playing and release every tracked player when the ViewModel is cleared.
 */
package com.tallera.secure70.screens.notificationDialog

import android.content.Context
import androidx.annotation.RawRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.enums.Priority
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.networking.resultClasses.AwayMessage
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.utils.MsmCallback
import com.tallera.secure70.repositories.NotificationRepo
import com.tallera.secure70.utils.MsmMediaPlayer
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow

class NotificationDialogViewModel(
    private val notificationRepo: NotificationRepo,
    val loginResult: MutableStateFlow<LoginResult>
) : ViewModel() {

    val dialogState = MsmDialogState()

    fun enableNotifications() {
        return notificationRepo.enableNotifications()
    }

    /**
     * The away message type is sent as its enum ordinal, so reordering that enum changes the
     * number the server receives.
     */
    fun disableNotifications(
        startTime: Date,
        endTime: Date,
        message: AwayMessage,
        clearDialog: () -> Unit
    ) {
        // The web service reads dates as ISO-8601 instants in UTC, e.g. 2024-05-01T12:00:00Z.
        notificationRepo.disableNotificationsRequest(
            startTime.toInstant().toString(),
            endTime.toInstant().toString(),
            message.text,
            message.type.ordinal,
            onComplete = clearDialog,
            onDisableNotificationError()
        )
    }

    /**
     * Only InvalidArgument is handled here, as an empty away message, and it returns true. Every
     * other code returns false.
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

    /**
     * Previews are stopped before the choice is saved, so no preview keeps playing afterwards.
     */
    fun saveRingtone(ringtoneResource: Int, priority: Priority) {
        stopPlayers()
        notificationRepo.updateContactSound(priority, ringtoneResource)
    }

    /**
     * Players created by getMsmPlayer and not yet passed to removePlayer. removePlayer only stops
     * tracking a player; it does not release it.
     */
    private val mediaPlayers = ArrayList<MsmMediaPlayer>()

    fun removePlayer(player: MsmMediaPlayer) {
        mediaPlayers.remove(player)
    }

    /**
     * Each new player gets stopPlayers as its callback and is tracked at once, so stopPlayers and
     * onCleared can reach it.
     */
    fun getMsmPlayer(context: Context, @RawRes resourceId: Int): MsmMediaPlayer {
        return MsmMediaPlayer(context, resourceId) {
            stopPlayers()
        }.also {
            mediaPlayers += it
        }
    }

    /**
     * Only players whose getIsPlaying state is true are stopped; idle ones are left as they are.
     */
    internal fun stopPlayers() {
        mediaPlayers.forEach { mediaPlayer ->
            if (mediaPlayer.getIsPlaying.value) {
                mediaPlayer.stop()
            }
        }
    }

    /**
     * Releases every player still tracked before the base cleanup. Players already removed through
     * removePlayer are not released here.
     */
    override fun onCleared() {
        mediaPlayers.forEach { player ->
            player.releasePlayer()
        }
        super.onCleared()
    }

    companion object {
        /**
         * Each create call builds a new instance from the captured repo and loginResult flow,
         * whatever modelClass is asked for.
         */
        fun factory(
            notificationRepo: NotificationRepo,
            loginResult: MutableStateFlow<LoginResult>
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                NotificationDialogViewModel(notificationRepo, loginResult) as T
        }
    }
}
