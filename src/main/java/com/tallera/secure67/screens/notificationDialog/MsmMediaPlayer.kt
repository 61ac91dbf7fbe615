/*
 * Wraps one MediaPlayer for a sound resource and mirrors whether it is playing in Compose state;
 * play calls stopPlayers first so other players can be halted, and releasePlayer ends its use.
 */
package com.tallera.secure67.screens.notificationDialog

import android.content.Context
import android.media.MediaPlayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class MsmMediaPlayer(
    context: Context,
    resourceId: Int,
    val stopPlayers: () -> Unit
) {
    private val player: MediaPlayer =
        MediaPlayer.create(context, resourceId).also {
            // When playback finishes on its own, this rewinds and clears the flag; it runs after
            // construction, so the state declared below already exists.
            it.setOnCompletionListener { player ->
                player.seekTo(0)
                isPlayerPlaying.value = false
            }
        }
    private val isPlayerPlaying = mutableStateOf(false)
    private fun MediaPlayer.stopAndReset() {
        if(isPlaying) {
            stop()
        }
        prepare()
    }
    val getIsPlaying: MutableState<Boolean> = isPlayerPlaying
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
