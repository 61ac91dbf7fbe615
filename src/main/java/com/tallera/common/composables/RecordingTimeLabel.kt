package com.tallera.common.composables

import androidx.compose.runtime.MutableState

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Clase que envuelve la lambda para formatear el tiempo de grabado en minutos y segundos.
class RecordingTimeLabel(
    // Estado que mantiene los segundos transcurridos durante la grabación.
    private val recordingSeconds: MutableState<Int>,
) {
    // Método que devuelve el tiempo formateado como String en formato "mm:ss".
    operator fun invoke(): String {
        // Seconds become epoch milliseconds: 75 gives 75000 ms, shown as 01:15; hours are dropped,
        // so 3600 shows 00:00.
        return SimpleDateFormat("mm:ss", Locale.getDefault())
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(recordingSeconds.value * 1000L))
    }
}
