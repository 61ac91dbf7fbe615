/*
 * Streaming JSON reader that walks objects one character at a time from a shared
 * JsonInputParserStream and records each scalar in stream.values under its dotted member path.
 * parse() dispatches on currentChar, and parseObject and parseMember read member names. Each
 * member value gets a fresh JsonInputParser whose namespace is this one plus '.' plus the name. So
 * {"d":{"Value":"..."}} yields the path ".d.Value", and that string's base64 text is decoded into
 * a new AttachmentCache file and stored as a File. Other strings are stored as String and integers
 * as Int. There is no branch for arrays, so a '[' makes parse() throw.
 */
package com.tallera.secure67.networking.utils.attachmentUtils

import android.util.Base64
import android.util.Base64InputStream

import com.tallera.secure67.caches.AttachmentCache

import java.io.FileOutputStream
import java.io.InputStream

class JsonInputParser(
        private val stream: JsonInputParserStream,
        private val attachmentId: Int,
        private val fileName: String,
        private val license: String,
        private val namespace: String = "") {
    /**
     * Text of the last scalar this parser read. Literals only land here, while strings and numbers
     * also go into stream.values.
     */
    var value: String = ""
    /**
     * Name of the member being read. getJsonParser appends it to namespace, so it must be set
     * before the child parser is created.
     */
    var token : String = ""

    fun parse() {
        stream.skipWhitespace()

        if (stream.currentChar == '{') {
            parseObject()
        } else if (stream.currentChar == 'f') {
            parseFalse()
        } else if (stream.currentChar == 'n') {
            parseNull()
        } else if (stream.currentChar == 't') {
            parseTrue()
        } else if (isNumber(stream.currentChar)) {
            parseNumber()
        } else if (stream.currentChar == '"') {
            parseString()
        } else {
            throw IllegalStateException(String.format("Unexpected character '%s'", stream.currentChar))
        }
    }

    private fun getJsonParser(): JsonInputParser = JsonInputParser(stream, attachmentId, fileName, license, "$namespace.$token")

    fun parseObject() {
        // Consumes '{'. An empty object {} throws, because parseMember then finds '}' where it
        // requires '"'.
        stream.readChar()
        parseMember()
        stream.skipWhitespace()
        while (stream.currentChar == ',') {
            stream.readChar()
            parseMember()
            stream.skipWhitespace()
        }
        if (stream.currentChar != '}') {
            throw IllegalStateException("expected }")
        }
        stream.readChar()
    }

    fun parseMember(){
        stream.skipWhitespace()
        if (stream.currentChar == '"') {
            token = ""

            //Process token
            stream.readChar()
            while (stream.currentChar != '"') {
                // read() gives -1 where the reply ends, which toChar() turns into '\uFFFF'
                if (stream.currentChar == (-1).toChar()) throw IllegalStateException("Unexpected end of stream")
                token += stream.currentChar
                stream.readChar()
            }

            // Steps past the closing quote of the name before looking for ':'.
            stream.readChar()
            stream.skipWhitespace()
            if (stream.currentChar != ':') {
                throw IllegalStateException("Expected :")
            }
            stream.readChar()
            getJsonParser().parse()
        }
        else {
            throw IllegalStateException("Expected \"")
        }
    }

    // Decodes the base64 string value straight from the stream into a new attachment file
    private fun parseAttachment() {
        val file = AttachmentCache(license).getNewFile(fileName, attachmentId)
        val out = FileOutputStream(file)

        // Feeds Base64InputStream one stream character per read and reports end of input at the
        // closing quote. The first read returns the character after the opening quote that parse()
        // left in currentChar.
        val base64InputStream: InputStream = object : InputStream() {
            var done = false
            override fun read(): Int {
                if (done) {
                    return -1
                }
                val c: Char = stream.readChar()
                if (c == '"') {
                    done = true
                    return -1
                }
                return c.toInt()
            }
        }

        val ais = Base64InputStream(base64InputStream, Base64.DEFAULT)
        val read = ByteArray(10240)
        try {
            var n: Int = ais.read(read)
            // A read result of 0 or -1 ends the copy. The finally block closes the file even if
            // decoding throws.
            while (n > 0) {
                out.write(read, 0, n)
                n = ais.read(read)
            }
            out.flush()
        } finally {
            out.close()
        }
        // The inner stream already consumed the closing quote, so this moves currentChar to the
        // character after it.
        stream.readChar()

        stream.values[namespace] = file
    }

    /**
     * Literals move currentChar past their last letter and only set value. Nothing goes into
     * stream.values.
     */
    fun parseFalse() {
        if (stream.readChar() != 'a') {
            throw IllegalStateException("Expected false")
        }
        if (stream.readChar() != 'l') {
            throw IllegalStateException("Expected false")
        }
        if (stream.readChar() != 's') {
            throw IllegalStateException("Expected false")
        }
        if (stream.readChar() != 'e') {
            throw IllegalStateException("Expected false")
        }
        // Moves to the character after the literal, so the enclosing object sees the next ',' or
        // '}'.
        stream.readChar()
        value = "false"
    }

    fun parseNull() {
        if (stream.readChar() != 'u') {
            throw IllegalStateException("Expected null")
        }
        if (stream.readChar() != 'l') {
            throw IllegalStateException("Expected null")
        }
        if (stream.readChar() != 'l') {
            throw IllegalStateException("Expected null")
        }
        stream.readChar()
        value = "null"
    }

    fun parseTrue() {
        if (stream.readChar() != 'r') {
            throw IllegalStateException("Expected true")
        }
        if (stream.readChar() != 'u') {
            throw IllegalStateException("Expected true")
        }
        if (stream.readChar() != 'e') {
            throw IllegalStateException("Expected true")
        }
        stream.readChar()
        value = "true"
    }

    fun parseNumber() {
        value = ""
        value += stream.currentChar
        stream.readChar()
        while (isNumber(stream.currentChar)) {
            value += stream.currentChar
            stream.readChar()
        }
        // Only Int is accepted. A lone '-' or a number outside Int range, such as 3000000000,
        // throws NumberFormatException.
        val result = Integer.parseInt(value)

        stream.values[namespace] = result
    }

    fun parseString() {
        // Only the exact path .d.Value is streamed to a file. A "Value" member at any other depth
        // is read as text.
        if (namespace == ".d.Value") {
            parseAttachment()
        } else {
            // readChar runs before each check, so the opening quote is skipped and the loop stops
            // with currentChar on the closing quote. The readChar after the store then steps past
            // that quote.
            while (stream.readChar() != '\"') {
                if (stream.currentChar == (-1).toChar()) throw IllegalStateException("Unexpected end of stream")
                value += stream.currentChar
            }
            stream.values[namespace] = value
            stream.readChar()
        }
    }

    private fun isNumber(c: Char): Boolean {
        return c == '-' || c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9'
    }
}
