package com.tallera.common.composables

import androidx.compose.runtime.MutableState

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Clase que envuelve el lambda parar obtener el  texto que muestra el tiempo transcurrido
// y el tiempo total de grabación.
class PlaybackTimeLabel(
    private val elapsedSeconds: MutableState<Int>,
    private val recordingSeconds: MutableState<Int>,
) {
    // Método que devuelve el tiempo formateado como String en formato "mm:ss".
    operator fun invoke(): String {
        val elapsedSecondsFormatted = SimpleDateFormat("mm:ss", Locale.getDefault())
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(elapsedSeconds.value * 1000L))
        val recordingSecondsFormatted = SimpleDateFormat("mm:ss", Locale.getDefault())
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(recordingSeconds.value * 1000L))
        // For example, 12 seconds played of a 75-second recording gives 00:12 / 01:15; both values
        // wrap after 59:59.
        return "$elapsedSecondsFormatted / $recordingSecondsFormatted"
    }
}
