package com.tallera.common.composables

import android.media.MediaRecorder

import androidx.compose.runtime.MutableState

class StopRecordingAction(
    private val mediaRecorder: MediaRecorder, // MediaRecorder para grabar audio
    private val hasRecording: MutableState<Boolean>, // Estado que indica si hay una grabación disponible
    private val currentlyRecording: MutableState<Boolean>, // Estado que indica si se está grabando actualmente
) : () -> Unit { // La clase implementa la interfaz funcional: representa una función que no toma parámetros y no devuelve nada.
    override fun invoke() { // Método requerido por la interfaz implementada
        // Stop throws if no valid audio was captured, for example right after start; the two flags
        // are then left unchanged.
        mediaRecorder.stop() // Detiene la grabación
        // After reset, PrepareRecorderAction must configure the recorder again before the next
        // start.
        mediaRecorder.reset() // Reinicia el grabador para futuras grabaciones
        hasRecording.value = true // Cambia el estado de grabación disponible a true
        currentlyRecording.value = false // Cambia el estado de grabación a false
    }
}
