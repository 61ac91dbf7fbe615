/*
 * Reads a JSON reply one character at a time from a JsonInputParserStream, by recursive descent.
 * Each member value is parsed by a fresh parser whose namespace is the parent's namespace plus "."
 * plus the key. For example, {"d":{"Value":…}} gives ".d" and then ".d.Value". Numbers and strings
 * are stored in the stream's values map under that path, while true, false and null only set
 * value. The string at ".d.Value" is base64-decoded straight into an AttachmentCache file, and
 * that File is stored instead of the text. Every step leaves currentChar just past what it
 * consumed, except objects, which stop on their '}'.
 */
package com.tallera.secure68.networking.utils.attachmentUtils

import android.util.Base64
import android.util.Base64InputStream
import com.tallera.secure68.caches.AttachmentCache
import java.io.FileOutputStream
import java.io.InputStream

class JsonInputParser(private val stream: JsonInputParserStream, private val attachmentId: Int, private val fileName: String, private val license: String, private var namespace: String = "") {

    /**
     * value holds the last scalar's text. token holds the key of the member being parsed, which
     * jsonParser uses to build the child namespace.
     */
    var value: String = ""
    var token: String = ""

    fun parse() {

        stream.skipWhitespace()

        // Dispatches on the first non-whitespace character. Arrays are not handled, so '[' throws
        // here.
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

    /**
     * Creates a new parser on every access, using the current token as the next namespace segment.
     */
    private val jsonParser: JsonInputParser
        get() = JsonInputParser(stream, attachmentId, fileName, license, "$namespace.$token")

    /**
     * Requires currentChar to be '{'. An empty object "{}" throws, because parseMember then finds
     * '}' where it expects a quote.
     */
    fun parseObject() {

        stream.readChar()

        parseMember()

        stream.skipWhitespace()

        while (stream.currentChar == ',') {
            stream.readChar()
            parseMember()

            stream.skipWhitespace()
        }

        // The closing '}' is left as currentChar. parseMember steps past it for nested objects.
        if (stream.currentChar != '}') {
            throw IllegalStateException("expected }")
        }

    }

    fun parseMember() {

        stream.skipWhitespace()

        if (stream.currentChar != '\"') {
            throw IllegalStateException("Expected \"")
        }

        // Reset because one parser instance reads every key of its object in turn.
        token = ""
        stream.readChar()
        while (stream.currentChar != '\"') {
            // read() gives -1 where the reply ends, which toChar() turns into '\uFFFF'
            if (stream.currentChar == (-1).toChar()) throw IllegalStateException("Unexpected end of stream")
            token += stream.currentChar
            stream.readChar()
        }

        stream.readChar()

        stream.skipWhitespace()

        if (stream.currentChar != ':') {
            throw IllegalStateException("Expected :")
        }

        stream.readChar()

        stream.skipWhitespace()
        // Checked before parsing because only objects leave currentChar on their own closing
        // character.
        val isObject = stream.currentChar == '{'

        jsonParser.parse()

        // A nested object leaves currentChar on its closing '}', so step past it.
        if (isObject) {
            stream.readChar()
        }
    }

    /**
     * Decodes the quoted base64 value into a new cache file. If decoding or writing fails, the
     * file is closed and deleted, and the exception propagates.
     */
    private fun parseAttachment() {
        val file = AttachmentCache(license).getNewFile(fileName, attachmentId)
        val stream = FileOutputStream(file)

        // Feeds the quoted base64 value char by char until the closing quote
        val inputStream = object: InputStream() {

            var done = false

            override fun read(): Int {
                // After the closing quote, the reader keeps returning -1 so the decoder never
                // reads past the string into the rest of the reply.
                if (done)
                    return -1

                val ch = this@JsonInputParser.stream.readChar()
                if (ch == '\"') {
                    done = true
                    return -1
                }

                return ch.code
            }

        }

        val base64Stream = Base64InputStream(inputStream, Base64.DEFAULT)

        var completed = false
        try {
            val buffer = ByteArray(10240)
            var r = base64Stream.read(buffer)
            while (r > 0) {
                stream.write(buffer, 0, r)
                r = base64Stream.read(buffer)
            }
            stream.flush()
            completed = true
        } finally {
            stream.close()
            if (!completed) {
                file.delete()
            }
        }

        // The reader already consumed the closing quote, so this moves to the character after it.
        this.stream.readChar()

        this.stream.values[namespace] = file
    }

    /**
     * The caller already saw 'f', so the next four characters must spell "alse". The final read
     * moves past the literal, and nothing is stored in values.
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

        value = "false"

        stream.readChar()
    }

    /**
     * Same scheme as parseFalse, for "ull" after 'n'.
     */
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

        value = "null"

        stream.readChar()
    }

    /**
     * Same scheme as parseFalse, for "rue" after 't'.
     */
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

        value = "true"

        stream.readChar()
    }

    /**
     * Collects '-' and digits only. "42," stores 42 and stops on ','. "12.5" stores 12 and then
     * stops on '.', which makes the enclosing object throw "expected }". toInt throws for a lone
     * "-" or a value beyond Int range.
     */
    fun parseNumber() {
        value = ""
        value += stream.currentChar
        stream.readChar()

        while (isNumber(stream.currentChar)) {
            value += stream.currentChar
            stream.readChar()
        }

        val temp = value.toInt()

        stream.values[namespace] = temp
    }

    /**
     * Only the exact path ".d.Value" is streamed to a file. Any other string, such as "ab", is
     * gathered into value, stored, and then the closing quote is skipped.
     */
    fun parseString() {
        if (namespace == ".d.Value") {
            parseAttachment()
        } else {
            while (stream.readChar() != '\"') {
                if (stream.currentChar == (-1).toChar()) throw IllegalStateException("Unexpected end of stream")
                value += stream.currentChar
            }

            stream.values[namespace] = value

            stream.readChar()
        }
    }

    /**
     * A leading sign is allowed, so "-5" parses, but '+', '.' and exponents end the number.
     */
    private fun isNumber(c: Char) = c == '-' || c in '0'..'9'

}
