/*
 * Holds one message deserialized by Gson from the server's JSON keys, and turns its text into a
 * clickable AnnotatedString. getAnnotatedMessage first swaps each MSMSPECTRUMLINK-delimited block
 * for its display number and tags it, then scans the rewritten text for email addresses, web URLs
 * and phone-like runs, in that order. A match that overlaps an earlier annotation is skipped, so
 * earlier passes win.
 */
package com.tallera.secure67.networking.responseClasses

import android.util.Patterns
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import com.tallera.common.enums.Priority
import com.tallera.common.models.MsmSpectrumLink
import com.tallera.secure67.models.MsmDate
import com.google.gson.annotations.SerializedName
import java.util.regex.Matcher
import java.util.regex.Pattern

data class MsmMessage(
    @SerializedName("MessageId") val messageId: Int,
    @SerializedName("ThreadId") val threadId: Int,
    @SerializedName("ExternalId") val externalID: Int,
    @SerializedName("TakenStamp") val takenStamp: MsmDate,
    @SerializedName("Message") val message: String,
    @SerializedName("Read") val read: Int,
    @SerializedName("Completed") val completed: Int,
    @SerializedName("TakenContactId") val takenContactId: Int,
    @SerializedName("TakenName") val takenName: String,
    @SerializedName("Priority") val priority: Priority,
    @SerializedName("Attachments") val attachments: List<Attachment>,
    @SerializedName("ReadByUser") val readByUser: Boolean,
    @SerializedName("MessageType") val messageType: Int,
) {
    /**
     * Declared in the body rather than the constructor, so it is left out of equals, hashCode,
     * copy and toString, and it has no SerializedName key.
     */
    var sentReadReceipt = false

    fun getAnnotatedMessage(): AnnotatedString {
        // Five or more characters drawn only from digits and , ; * # ( ) -, so "555-1234" matches
        // while "1234" or "555 1234" do not.
        val phonePattern = Pattern.compile("[\\d,;*#()-]{5,}")
        val builder = runSpectrumPatternMatcher(message)
        // These passes read the builder's rewritten text, so their indices line up with the
        // builder rather than with message.
        runPatternMatcher(builder, Patterns.EMAIL_ADDRESS, "email")
        runPatternMatcher(builder, Patterns.WEB_URL, "web")
        runPatternMatcher(builder, phonePattern, "phone")

        return builder.toAnnotatedString()
    }

    /**
     * The lazy .*? ends each link at the next marker, so two links in one message stay separate
     * instead of merging into one match.
     */
    private fun runSpectrumPatternMatcher(message: String): AnnotatedString.Builder {
        val spectrumPattern = Pattern.compile("MSMSPECTRUMLINK(.*?)MSMSPECTRUMLINK")
        var msgStr = message
        val matcher = spectrumPattern.matcher(msgStr)
        val spectrumLinks = mutableListOf<MsmSpectrumLink>()
        // Start and end are recorded against the original text, before any replacement happens.
        while (matcher.find()) {
            if (matcher.toMatchResult().group() != null) {
                val jsonString = matcher.toMatchResult().group(1)
                val startIndex = matcher.start()
                val endIndex = matcher.end()
                spectrumLinks.add(MsmSpectrumLink(jsonString, startIndex, endIndex))
            }
        }
        // Each replacement changes the string's length, so every later link's recorded range is
        // shifted by the summed replacedLengthDifference of the links before it.
        spectrumLinks.forEachIndexed { index, spectrumLink ->
            val priorLinks = spectrumLinks.filterIndexed { idx, _ -> idx < index }
            var totalLengthDifference = 0
            priorLinks.forEach { link ->
                totalLengthDifference += link.replacedLengthDifference
            }
            msgStr = msgStr.replaceRange(
                spectrumLink.startIndex - totalLengthDifference,
                spectrumLink.endIndex - totalLengthDifference,
                spectrumLink.displayNumber,
            )
        }
        // The builder is created only after all replacements, so this loop recomputes the same
        // offsets to find where each display number now sits.
        val builder = AnnotatedString.Builder(msgStr)
        spectrumLinks.forEachIndexed { index, spectrumLink ->
            val priorLinks = spectrumLinks.filterIndexed { idx, _ -> idx < index }
            var totalLengthDifference = 0
            priorLinks.forEach { link ->
                totalLengthDifference += link.replacedLengthDifference
            }
            // The styled range spans the visible displayNumber, but the annotation value is
            // dialString, so the tapped text and the value it carries can differ.
            annotateAndStyle(
                builder,
                "spectrumLink",
                spectrumLink.dialString,
                spectrumLink.startIndex - totalLengthDifference,
                spectrumLink.startIndex - totalLengthDifference + spectrumLink.displayNumber.length,
            )
        }

        return builder
    }

    private fun runPatternMatcher(builder: AnnotatedString.Builder, pattern: Pattern, tag: String) {
        val msg = builder.toAnnotatedString().toString()
        val matcher = pattern.matcher(msg)
        while (matcher.find()) {
            addAnnotation(builder, matcher, msg, tag)
        }
    }

    private fun addAnnotation(
        builder: AnnotatedString.Builder,
        matcher: Matcher,
        message: String,
        tag: String,
    ) {
        // Any annotation intersecting this range, from the spectrum pass or an earlier tag, blocks
        // the new one; digits inside an annotated URL are not also tagged as a phone.
        if (builder.toAnnotatedString()
            .getStringAnnotations(matcher.start(), matcher.end()).isNotEmpty()
        ) {
            return
        }
        val annotation: String = message.substring(matcher.start(), matcher.end())
        annotateAndStyle(builder, tag, annotation, matcher.start(), matcher.end())
    }

    private fun annotateAndStyle(
        builder: AnnotatedString.Builder,
        tag: String,
        annotation: String,
        start: Int,
        end: Int,
    ) {
        // Every tag gets the same blue underline, so only the tag string tells the kinds of link
        // apart.
        val style = SpanStyle(
            color = Color(0xFF0066CC),
            textDecoration = TextDecoration.Underline,
        )
        builder.addStyle(style, start, end)
        builder.addStringAnnotation(
            tag,
            annotation,
            start,
            end,
        )
    }
}
