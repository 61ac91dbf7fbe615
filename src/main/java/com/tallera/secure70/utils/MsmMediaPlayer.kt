/*
 * Wraps a MediaPlayer for one raw resource and mirrors its playing state in Compose state that the
 * UI can observe. play runs the caller's stopPlayers hook before starting. stop and natural
 * completion both rewind to the start and clear the flag. The player cannot be used after
 * releasePlayer.
 */
package com.tallera.secure70.utils

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class MsmMediaPlayer(
    context: Context,
    resourceId: Int,
    val stopPlayers: () -> Unit
) {

    private val player: MediaPlayer = MediaPlayer.create(context, resourceId).apply {
        setOnCompletionListener {
            it.seekTo(0)
            isPlayerPlaying.value = false
        }
    }
    private val isPlayerPlaying: MutableState<Boolean> = mutableStateOf(false)
    val getIsPlaying: MutableState<Boolean> = isPlayerPlaying

    private fun stopAndReset(mediaPlayer: MediaPlayer) {

        if (mediaPlayer.isPlaying) mediaPlayer.stop()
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
