package com.tallera.common.composables

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Clase que envuelve la lambda de la coroutina para controlar el temporizador de grabación.
class RecordingTimerLauncher(
    // Estado que indica si se está grabando actualmente.
    private val currentlyRecording: MutableState<Boolean>,
    // Estado que mantiene los segundos transcurridos durante la grabación.
    private val recordingSeconds: MutableState<Int>,
) {
    // Método que ejecuta el temporizador si currentlyRecording es true, incrementando recordingSeconds cada segundo.
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Returns as soon as the loop is launched, so the caller is not suspended for the whole
        // recording.
        coroutineScope.launch {
            // Ejecutar el temporizador si currentlyRecording es true.
            while (currentlyRecording.value) {
                // The flag is checked only before each delay, so a stop during the wait still adds
                // one more second.
                delay(1000) // Espera 1 segundo
                recordingSeconds.value++ // Incrementa los segundos.
            }
        }
    }
}
