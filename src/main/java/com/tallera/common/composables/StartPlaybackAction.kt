package com.tallera.common.composables

import android.media.MediaPlayer

import androidx.compose.runtime.MutableState

/**
 * Expects a prepared player; the flag is set before start, so it is already true if start throws.
 */
class StartPlaybackAction(
    private val player: MediaPlayer,
    // Estado que indica si el reproductor está reproduciendo audio.
    private val isPlayerPlaying: MutableState<Boolean>,
) : Function0<Unit> {
    // Método requerido por la interfaz implementada
    override fun invoke() {
        // Cambia el estado para indicar que se está reproduciendo.
        isPlayerPlaying.value = true
        // Inicia la reproducción del audio.
        player.start()
    }
}
