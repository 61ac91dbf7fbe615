/*
 * Parses a message in a thread from Gson-named JSON fields and turns its text into a styled,
 * tappable AnnotatedString. The getter first swaps each spectrum-link block for its display number
 * and tags it. It then tags email addresses, web URLs and runs of phone-like characters, in that
 * order, in the rewritten text. A span that overlaps an existing annotation is skipped, so earlier
 * passes win. The string is rebuilt on every read.
 */
package com.tallera.secure68.networking.responseClasses

import android.util.Patterns
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import com.tallera.common.enums.Priority
import com.tallera.common.models.MsmSpectrumLink
import com.tallera.secure68.models.MsmDate
import com.google.gson.annotations.SerializedName
import java.util.regex.Matcher
import java.util.regex.Pattern

data class ThreadMessage(
    @SerializedName("MessageId")
    val messageId: Int,
    @SerializedName("ThreadId")
    val threadId: Int,
    @SerializedName("ExternalId")
    val externalID: Int,
    @SerializedName("TakenStamp")
    val takenStamp: MsmDate,
    @SerializedName("Message")
    val message: String,
    @SerializedName("Read")
    val read: Int,
    @SerializedName("Completed")
    val completed: Int,
    @SerializedName("TakenContactId")
    val takenContactId: Int,
    @SerializedName("TakenName")
    val takenName: String,
    @SerializedName("Priority")
    val priority: Priority,
    @SerializedName("Attachments")
    val attachments: List<Attachment>,
    @SerializedName("ReadByUser")
    val readByUser: Boolean,
    @SerializedName("MessageType")
    val messageType: Int,
) {

    /**
     * Declared in the class body, so it is left out of the data class's equals, hashCode, toString
     * and copy, and a copy starts again at false.
     */
    var sentReadReceipt = false

    val annotatedMessage: AnnotatedString
        get() {
            // Matches runs of five or more digits, commas, semicolons, stars, hashes, parentheses
            // or hyphens, such as "555-1234" or "(555)".
            val pattern = Pattern.compile("[\\d,;*#()-]{5,}")
            val builder = runSpectrumPatternMatcher(message)
            runPatternMatcher(builder, Patterns.EMAIL_ADDRESS, "email")
            runPatternMatcher(builder, Patterns.WEB_URL, "web")
            runPatternMatcher(builder, pattern, "phone")
            return builder.toAnnotatedString()
        }

    // Replaces each MSMSPECTRUMLINK...MSMSPECTRUMLINK block with its display number,
    // shifting later positions by the length removed from earlier blocks, then annotates it.
    private fun runSpectrumPatternMatcher(message: String): AnnotatedString.Builder {
        val matcher = Pattern.compile("MSMSPECTRUMLINK(.*?)MSMSPECTRUMLINK").matcher(message)
        val spectrumLinkArray = mutableListOf<MsmSpectrumLink>()
        var updatedMessage = message
        var updatedStart: Int
        var updatedEnd: Int

        while (matcher.find()) {
            if (matcher.toMatchResult().group() != null) {
                spectrumLinkArray.add(
                    MsmSpectrumLink(
                        matcher.toMatchResult().group(1),
                        matcher.start(),
                        matcher.end(),
                    ),
                )
            }
        }

        spectrumLinkArray.forEachIndexed { index, link ->
            val lengthDifference = spectrumLinkArray.filterIndexed { i, _ -> i < index }.sumOf { it.replacedLengthDifference }

            updatedStart = link.startIndex - lengthDifference
            updatedEnd = link.endIndex - lengthDifference
            updatedMessage = updatedMessage.replaceRange(updatedStart, updatedEnd, link.displayNumber).toString()
        }

        val builder = AnnotatedString.Builder(updatedMessage)

        // This second pass starts only once the text is final, because the builder must hold the
        // rewritten message; each span covers the display number, but its annotation carries the
        // dialString.
        spectrumLinkArray.forEachIndexed { index, link ->
            val lengthDifference = spectrumLinkArray.filterIndexed { i, _ -> i < index }.sumOf { it.replacedLengthDifference }

            updatedStart = link.startIndex - lengthDifference
            updatedEnd = updatedStart + link.displayNumber.length

            annotateAndStyle(builder, "spectrumLink", link.dialString, updatedStart, updatedEnd)
        }

        return builder
    }

    private fun runPatternMatcher(
        builder: AnnotatedString.Builder,
        pattern: Pattern,
        tag: String,
    ) {
        // Adding styles and annotations never changes the text, so offsets found in this snapshot
        // stay valid in the builder.
        val messageToAnnotate = builder.toAnnotatedString().toString()
        val matcher = pattern.matcher(messageToAnnotate)
        while (matcher.find()) {
            addAnnotation(builder, matcher, messageToAnnotate, tag)
        }
    }

    private fun addAnnotation(
        builder: AnnotatedString.Builder,
        matcher: Matcher,
        message: String,
        tag: String,
    ) {
        // The range query returns any annotation that intersects the match, so even a partial
        // overlap with an earlier tag drops the new match.
        val hasExistingAnnotation =
            builder.toAnnotatedString()
                .getStringAnnotations(matcher.start(), matcher.end()).isNotEmpty()
        if (hasExistingAnnotation) return

        val patternFound = message.substring(matcher.start(), matcher.end())
        annotateAndStyle(
            builder = builder,
            tag = tag,
            annotation = patternFound,
            start = matcher.start(),
            end = matcher.end(),
        )
    }

    private fun annotateAndStyle(
        builder: AnnotatedString.Builder,
        tag: String,
        annotation: String,
        start: Int,
        end: Int,
    ) {
        // All tags get the same blue underline, so only the annotation tag tells kinds apart.
        builder.addStyle(
            style = SpanStyle(
                color = Color(0xFF0066CC),
                textDecoration = TextDecoration.Underline,
            ),
            start = start,
            end = end,
        )
        // The tag and annotation value let a tap handler find which kind of span was hit and what
        // to act on.
        builder.addStringAnnotation(
            tag = tag,
            annotation = annotation,
            start = start,
            end = end,
        )
    }
}
