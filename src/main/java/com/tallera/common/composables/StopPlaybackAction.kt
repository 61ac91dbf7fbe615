package com.tallera.common.composables

import android.media.MediaPlayer

import androidx.compose.runtime.MutableState

class StopPlaybackAction(
    private val player: MediaPlayer,
    // Estado que indica si el reproductor está reproduciendo audio.
    private val isPlayerPlaying: MutableState<Boolean>,
) : Function0<Unit> {
    // Método requerido por la interfaz implementada
    override fun invoke() {
        // Cambia el estado para indicar que ya no se está reproduciendo.
        isPlayerPlaying.value = false
        // Pausa el audio y vuelve al inicio.
        player.pause()
        // Seeking to zero makes the next start replay from the beginning, matching the elapsed
        // timer's reset to zero.
        player.seekTo(0)
    }
}
