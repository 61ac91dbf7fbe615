package com.tallera.common.composables

import android.media.MediaRecorder

import androidx.compose.runtime.MutableState

class StartRecordingAction(
    private val mediaRecorder: MediaRecorder,
    private val currentlyRecording: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        // Needs the setup from PrepareRecorderAction first; if prepare or start throws,
        // currentlyRecording stays false.
        mediaRecorder.prepare() // Prepara el grabador para la grabación
        mediaRecorder.start() // Inicia la grabación
        currentlyRecording.value = true // Cambia el estado de grabación a true
    }
}
