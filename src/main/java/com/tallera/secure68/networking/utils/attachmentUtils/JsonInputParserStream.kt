package com.tallera.secure68.networking.utils.attachmentUtils

import java.io.BufferedReader

class JsonInputParserStream(private val reader: BufferedReader) {

    var currentChar = 0.toChar()
    val values: HashMap<String, Any?> = hashMapOf()

    fun readChar(): Char {
        currentChar = reader.read().toChar()
        return currentChar
    }

    fun skipWhitespace() {

        // The first call reads the opening character.
        if (currentChar == 0.toChar()) {
            readChar()
        }

        while (isWhitespace(currentChar)) {
            readChar()
        }
    }

    private fun isWhitespace(c: Char) = (c == ' ' || c == '\t' || c == '\r' || c == '\n')

}
