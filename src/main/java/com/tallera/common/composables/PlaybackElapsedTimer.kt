package com.tallera.common.composables

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

// Clase que envuelve el LaunchedEffect lambda para controlar el temporizador de reproducción.
class PlaybackElapsedTimer(
    // Estado que indica si el reproductor está reproduciendo audio.
    private val isPlayerPlaying: MutableState<Boolean>,
    // Estado que mantiene los segundos transcurridos desde el inicio de la reproducción.
    private val elapsedSeconds: MutableState<Int>,
) {
    // Método que ejecuta el temporizador si isPlayerPlaying es true, incrementando elapsedSeconds cada segundo.
    suspend operator fun invoke() {
        // Verificar si isPlayerPlaying es true antes de ejecutar el temporizador.
        if (!isPlayerPlaying.value) {
            // Si isPlayerPlaying es false, reiniciar los segundos transcurridos.
            elapsedSeconds.value = 0
            // Resetting when playback is off makes the next playback count from zero, which
            // matches StopPlaybackAction seeking back to the start.
            return  // Salir si no se está reproduciendo
        }

        // Ejecutar el temporizador si isPlayerPlaying es true.
        while (isPlayerPlaying.value) {
            // A stop during the delay still adds one second before the loop sees the flag and
            // exits.
            delay(1000) // Esperar 1 segundo
            elapsedSeconds.value++ // Incrementar los segundos transcurridos.
        }
    }
}
