/*
 * Wraps a BufferedReader as one-character lookahead for JsonInputParser. currentChar holds the
 * last character read, and values collects results by dotted path for every nested parser.
 */
package com.tallera.secure67.networking.utils.attachmentUtils

import java.io.BufferedReader
import java.util.HashMap

class JsonInputParserStream(private val reader: BufferedReader) {
    var currentChar: Char = 0.toChar()
    val values = HashMap<String, Any>()

    fun readChar(): Char {
        currentChar = reader.read().toChar()
        return currentChar;
    }

    fun skipWhitespace() {
        // Zero means nothing has been read yet, so the first call loads the first character.
        if (currentChar.code == 0) {
            readChar()
        }
        while (isWhitespace(currentChar)) {
            readChar()
        }
    }

    private fun isWhitespace(c: Char): Boolean {
        return (c == ' ') || (c == '\t') || (c == '\r') || (c == '\n')
    }
}
