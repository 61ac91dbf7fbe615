/*
 * Wraps a MediaPlayer for one resource and mirrors whether it is playing in a Compose state flag.
 * play first runs the stopPlayers callback, so other players can be halted before this one starts.
 * Both natural completion and stop rewind to the start and clear the flag. releasePlayer should be
 * the last call, because a released MediaPlayer cannot be used again.
 */
package com.tallera.secure68.screens.notificationDialog

import android.content.Context
import android.media.MediaPlayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class MsmMediaPlayer(
    context: Context,
    resourceId: Int,
    val stopPlayers: () -> Unit
) {
    private val player: MediaPlayer = MediaPlayer.create(context, resourceId)
    private val isPlayerPlaying = mutableStateOf(false)

    init {
        player.setOnCompletionListener {
            // When the playback is complete rewind to the start and mark as stopped.
            it.seekTo(0)
            isPlayerPlaying.value = false
        }
    }

    val getIsPlaying: MutableState<Boolean> = isPlayerPlaying

    private fun stopAndReset(mediaPlayer: MediaPlayer) {
        if (mediaPlayer.isPlaying)
            mediaPlayer.stop()
        mediaPlayer.prepare()
    }

    fun play() {
        stopPlayers()
        player.start()
        isPlayerPlaying.value = true
    }

    fun stop() {
        player.pause()
        player.seekTo(0)
        isPlayerPlaying.value = false
    }

    fun releasePlayer() {
        player.release()
    }
}
