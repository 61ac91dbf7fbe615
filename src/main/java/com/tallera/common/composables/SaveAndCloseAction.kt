package com.tallera.common.composables

import java.io.File

// Clase que envuelve el lambda para guardar la grabación y cerrar el diálogo
class SaveAndCloseAction(
    private val saveAudio: (File) -> Unit, // Función para guardar el audio grabado
    private val outputFile: File, // Archivo de salida para el audio grabado
    private val closeDialog: () -> Unit, // Función para cerrar el diálogo
) : () -> Unit { // La clase implementa la interfaz funcional: representa una función que no toma parámetros y no devuelve nada.

    override fun invoke() { // Método requerido por la interfaz implementada
        // Saves before closing, so if saveAudio throws, closeDialog is never called; the same file
        // goes out each time.
        saveAudio(outputFile)
        closeDialog()
    }

}
