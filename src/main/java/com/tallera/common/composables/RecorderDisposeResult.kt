package com.tallera.common.composables

import android.media.MediaRecorder

import androidx.compose.runtime.DisposableEffectResult

// Clase envolvente que implementa DisposableEffectResult.
// Al disponerse, libera el recurso MediaRecorder.
internal class RecorderDisposeResult(
    private val mediaRecorder: MediaRecorder,
) : DisposableEffectResult {

    // Implementación del método dispose requerido por la interfaz DisposableEffectResult
    override fun dispose() {
        // After release this recorder instance cannot be used again; any further recording needs a
        // new MediaRecorder.
        mediaRecorder.release() // Libera el recurso del MediaRecorder al disponerse
    }
}
