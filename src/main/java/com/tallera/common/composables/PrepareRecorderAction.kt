package com.tallera.common.composables

import android.media.MediaRecorder

import androidx.compose.runtime.MutableState

import java.io.File

// Clase que envuelve el lambda para preparar la grabadora
class PrepareRecorderAction(
    private val mediaRecorder: MediaRecorder, // MediaRecorder para grabar audio
    private val outputFile: File, // Archivo de salida para el audio grabado
    private val hasRecording: MutableState<Boolean>, // Estado que indica si hay una grabación disponible
    private val recordingSeconds: MutableState<Int>, // Estado que mantiene los segundos transcurridos de la grabación
) : () -> Unit { // La clase implementa la interfaz funcional: representa una función que no toma parámetros y no devuelve nada.
    override fun invoke() { // Método requerido por la interfaz implementada
        hasRecording.value = false // Reiniciar el estado de grabación disponible.
        recordingSeconds.value = 0 // Reiniciar los segundos transcurridos de la grabación.
        // Reset returns the recorder to its initial state so the setters below are accepted again
        // after an earlier recording.
        mediaRecorder.reset()
        // MediaRecorder requires this order: source, then output format, then encoder and output
        // file, which must both follow the format.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.setOutputFile(outputFile)
    }
}
