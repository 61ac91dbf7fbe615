/*
 * Holds one message of a thread as read from JSON by Gson, showing its nullable text and sender
 * name as non-null strings and building a Compose AnnotatedString with tappable spans from the
 * text. annotatedMessage first swaps each MSMSPECTRUMLINK-delimited segment for its display
 * number, then tags email addresses, web URLs and dialable number runs in that order. Each span
 * gets the same blue underline style plus a string annotation whose tag names its kind. A range
 * that already overlaps an annotation is skipped, so earlier passes win over later ones.
 */
package com.tallera.secure70.networking.resultClasses

import android.util.Patterns
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import com.tallera.common.enums.Priority
import com.tallera.common.models.MsmSpectrumLink
import com.tallera.secure70.models.MsmDate
import com.tallera.secure70.models.enums.MessageType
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
    private val _message: String?,
    @SerializedName("Completed")
    val completed: Boolean,
    @SerializedName("Read")
    val read: Int,
    @SerializedName("ReadByUser")
    val readByUser: Boolean,
    @SerializedName("TakenThreadContact")
    val takenContact: ThreadContact,
    @SerializedName("TakenName")
    private val _takenName: String?,
    @SerializedName("Priority")
    val priority: Priority,
    @SerializedName("Attachments")
    val attachments: List<Attachment>,
    @SerializedName("MessageType")
    val messageType: MessageType
) {

    /**
     * Declared in the body, so the data class equals, hashCode, copy and toString ignore it.
     */
    var sentReadReceipt: Boolean = false

    val message: String
        get() = _message ?: ""

    val takenName: String
        get() = _takenName ?: ""

    /**
     * Uses the role's name, looked up by the contact's roleId, when the contact is a role, falling
     * back to "Unknown role" if no role in the list matches; otherwise gives takenName, which is
     * empty when absent.
     */
    fun takenNameOrRole(rolesList: List<Role>): String {
        return if (this.isFromRole()) {
            val role: Role? = rolesList.find { it.roleId == takenContact.roleId }
            role?.roleName ?: "Unknown role"
        } else {
            takenName
        }
    }

    private fun isFromRole(): Boolean {
        return takenContact.isRole()
    }

    val annotatedMessage: AnnotatedString
        get() {
            // Matches runs of five or more digits or the characters , ; * # ( ) and -.
            val patternDialed = Pattern.compile("[\\d,;*#()-]{5,}")
            val annotatedMessage = runSpectrumPatternMatcher(this.message)
            // Spectrum links are tagged first, then email before web before phone, so an address
            // or URL containing digits keeps its first tag.
            runPatternMatcher(annotatedMessage, Patterns.EMAIL_ADDRESS, "email")
            runPatternMatcher(annotatedMessage, Patterns.WEB_URL, "web")
            runPatternMatcher(annotatedMessage, patternDialed, "phone")
            return annotatedMessage.toAnnotatedString()
        }


    private fun runSpectrumPatternMatcher(sourceStr: String): AnnotatedString.Builder {

        // The reluctant group stops at the nearest closing marker, so two links on one line stay
        // separate matches.
        val pattern = Pattern.compile("MSMSPECTRUMLINK(.*?)MSMSPECTRUMLINK")
        val matcher = pattern.matcher(sourceStr)
        val spectrumLinks = mutableListOf<MsmSpectrumLink>()
        while (matcher.find()) {
            if (matcher.toMatchResult().group() != null) {
                val indexStart = matcher.start()
                val indexEnd = matcher.end()
                val spectrumLink = matcher.toMatchResult().group(1)

                spectrumLinks.add(
                    MsmSpectrumLink(
                        json = spectrumLink,
                        startIndex = indexStart,
                        endIndex = indexEnd))
            }
        }
        var messageFixed = sourceStr
        // Start and end are recorded against the original text, so each replacement is shifted
        // left by the summed replacedLengthDifference of all earlier links; if the first link's
        // difference is 20, a second link found at 40..70 is replaced at 20..50.
        messageFixed = spectrumLinks.withIndex().fold(messageFixed) {currentMsg, (index, originalLink) ->
            val priorLength = spectrumLinks.filterIndexed{i, _ -> i < index}.sumOf { it.replacedLengthDifference }
            val adjustedStart = originalLink.startIndex - priorLength
            val adjustedEnd = originalLink.endIndex - priorLength
            currentMsg.replaceRange(adjustedStart, adjustedEnd, originalLink.displayNumber)
        }
        val tempAnnotatedBuilder = AnnotatedString.Builder(messageFixed)
        spectrumLinks.withIndex().forEach { (index, originalLink) ->
            val priorLength = spectrumLinks.filterIndexed{i, _ -> i < index}.sumOf { it.replacedLengthDifference }
            val adjustedStart = originalLink.startIndex - priorLength
            // The end comes from the display number's length, since the replaced span in the new
            // text is exactly that long.
            val adjustedEnd = adjustedStart + originalLink.displayNumber.length
            annotateAndStyle(tempAnnotatedBuilder, "spectrumLink", originalLink.dialString, adjustedStart, adjustedEnd)
        }

        return tempAnnotatedBuilder
    }
    private fun runPatternMatcher(
        annotatedMessage: AnnotatedString.Builder,
        patternDialed: Pattern,
        annotation: String
    ) {
        // Only styles and annotations are added afterwards, so the text and the matcher's indices
        // stay valid for the whole loop.
        val message = annotatedMessage.toAnnotatedString()
        val matcherDialed = patternDialed.matcher(message.toString())

        while (matcherDialed.find()) {
            addAnnotation(
                annotatedMessage,
                matcherDialed,
                message.toString(),
                annotation
            )
        }
    }

    /**
     * getStringAnnotations returns any annotation that overlaps the range, so a partial overlap is
     * enough to skip the match.
     */
    private fun addAnnotation(
        annotatedMessage: AnnotatedString.Builder,
        matcher: Matcher,
        message: String,
        annotation: String
    ) {
        // annotate only if the range is not already tagged
        if (annotatedMessage.toAnnotatedString()
                .getStringAnnotations(matcher.start(), matcher.end()).isNotEmpty()
        ) {
            return
        }
        annotateAndStyle(
            builder = annotatedMessage,
            annotation = annotation,
            match = message.substring(matcher.start(), matcher.end()),
            startIndex = matcher.start(),
            endIndex = matcher.end()
        )
    }

    private fun annotateAndStyle(
        builder: AnnotatedString.Builder,
        annotation: String,
        match: String,
        startIndex: Int,
        endIndex: Int
    ) {
        // Styling and annotation always share the same range, so the visible link and its tappable
        // data line up.
        builder.addStyle(
            style = SpanStyle(
                color = Color(0xFF0066CC),
                textDecoration = TextDecoration.Underline
            ),
            start = startIndex,
            end = endIndex
        )
        // The tag names the kind of link and the annotation holds the text to act on, which for
        // spectrum links is the dial string rather than the shown number.
        builder.addStringAnnotation(
            tag = annotation,
            annotation = match,
            start = startIndex,
            end = endIndex
        )
    }
}
