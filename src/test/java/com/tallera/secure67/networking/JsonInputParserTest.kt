/*
 * Feeds JSON replies that stop partway through to both the API 7 and the API 8 GetAttachment reply
 * parsers, and expects each parse() to throw IllegalStateException.
 */
package com.tallera.secure67.networking

import com.tallera.secure67.networking.utils.attachmentUtils.JsonInputParser
import com.tallera.secure67.networking.utils.attachmentUtils.JsonInputParserStream
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.BufferedReader
import java.io.StringReader
import com.tallera.secure68.networking.utils.attachmentUtils.JsonInputParser as JsonInputParser8
import com.tallera.secure68.networking.utils.attachmentUtils.JsonInputParserStream as JsonInputParserStream8

/** The GetAttachment reply parsers of API 7 and API 8, on a reply whose connection dropped. */
class JsonInputParserTest {

    /**
     * The 10 second timeout turns a parser that keeps waiting at the end of its input into a
     * failed test instead of a hung run.
     */
    @Test(timeout = 10_000)
    fun aReplyCutOffInsideAKeyOrAStringFailsInsteadOfHanging() {
        // The first text ends inside the key "__type", and the second ends inside the string value
        // that follows that key.
        listOf("""{"d":{"__ty""", """{"d":{"__type":"GetAtt""").forEach { cut ->
            assertThrows(IllegalStateException::class.java) {
                JsonInputParser(JsonInputParserStream(BufferedReader(StringReader(cut))), 1, "a.pdf", "lic").parse()
            }
            assertThrows(IllegalStateException::class.java) {
                // Each parser gets its own new reader, so the second one does not start on input
                // the first has already consumed.
                JsonInputParser8(JsonInputParserStream8(BufferedReader(StringReader(cut))), 1, "a.pdf", "lic").parse()
            }
        }
    }
}
