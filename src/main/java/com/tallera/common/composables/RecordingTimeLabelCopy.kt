package com.tallera.common.composables

import androidx.compose.runtime.MutableState

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Same formatting as RecordingTimeLabel: 90 seconds gives 01:30, and the pattern shows no hours.
 */
class RecordingTimeLabelCopy(
    // Estado que mantiene los segundos transcurridos durante la grabación.
    private val recordingSeconds: MutableState<Int>,
) {
    // Método que devuelve el tiempo formateado como String en formato "mm:ss".
    operator fun invoke(): String {
        return SimpleDateFormat("mm:ss", Locale.getDefault())
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(recordingSeconds.value * 1000L))
    }
}
