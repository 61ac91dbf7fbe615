/*
 * Draws the round 50 dp badge shown beside a message thread. ThreadCircleIcon picks one look by
 * checking conditions in a fixed order: a broadcast or reply-broadcast badge for threads outside
 * the inbox, an error icon for high-priority threads, a participant count when getSize is above
 * one, or the one other contact's picture. The two broadcast composables share identical circle
 * styling and differ only in their glyph. ThreadCircleEditMode draws a check-mark circle described
 * as "Selected".
 */
package com.tallera.secure70.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tallera.common.R
import com.tallera.common.enums.Priority
import com.tallera.common.enums.ThreadTypes
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.networking.resultClasses.MessageThread

/**
 * Shared diameter passed to or used by every circle variant here, so changing it resizes all of
 * them together.
 */
val THREAD_CIRCLE_SIZE = 50.dp

@Composable
fun ThreadCircleIcon(
    thread: MessageThread,
    isInbox: Boolean,
    userContactId: Int,
    contactImageController: ContactImageController
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Order decides ties. A high-priority broadcast outside the inbox matches the first branch
        // and shows a red broadcast badge. The same thread with isInbox true skips both broadcast
        // checks and lands on ErrorIcon.
        when {
            thread.threadType == ThreadTypes.BROADCAST && !isInbox -> {
                ThreadCircleBroadcast(thread.threadPriority == Priority.High)
            }
            thread.threadType == ThreadTypes.REPLY_BROADCAST && !isInbox -> {
                ThreadCircleReplyBroadcast(thread.threadPriority == Priority.High)
            }
            thread.threadPriority == Priority.High -> {
                ErrorIcon(THREAD_CIRCLE_SIZE)
            }
            // Reached only for threads that are not high priority. For example, getSize returning
            // 3 shows the text "3". A value of 1 or less falls through to the single-contact
            // branch.
            thread.getSize(userContactId) > 1 -> {
                RoundLetterIcon(text = thread.getSize(userContactId).toString(), size = THREAD_CIRCLE_SIZE)
            }
            else -> {
                // remember is keyed on thread and userContactId, so the list is recomputed
                // whenever either changes. Index 0 requires at least one non-user
                // contact; an empty list throws IndexOutOfBoundsException.
                val detail = remember(thread, userContactId) { thread.getNonUserContacts(userContactId) }[0]
                ContactOrRoleIcon(
                    size = THREAD_CIRCLE_SIZE,
                    contactDetail = detail,
                    contactImageController = contactImageController
                )
            }
        }
    }
}

@Composable
fun ThreadCircleBroadcast(isHighPriority: Boolean) {
    // onClick is empty, so the button only draws the circle. The modifiers apply in order. The
    // clip comes before the background, so the fill is round. wrapContentSize then centres the 36
    // dp glyph inside the 50 dp circle.
    IconButton(
        onClick = {},
        modifier = Modifier
            .clip(CircleShape)
            .size(THREAD_CIRCLE_SIZE)
            .background(if (isHighPriority) Color.Red else MaterialTheme.colors.primary)
            .wrapContentSize(Alignment.Center)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // High priority switches both the fill, to Color.Red, and the glyph, to a drawable
            // resource. The tint stays onPrimary in both cases.
            if (isHighPriority) {
                Icon(
                    painter = painterResource(R.drawable.ic_reply_mode_none_hp),
                    contentDescription = " ",
                    Modifier.size(36.dp),
                    tint = MaterialTheme.colors.onPrimary
                )
            } else {
                Icon(
                    imageVector = Icons.Default.PersonOff,
                    contentDescription = " ",
                    Modifier.size(36.dp),
                    tint = MaterialTheme.colors.onPrimary
                )
            }
        }
    }
}

@Composable
fun ThreadCircleReplyBroadcast(isHighPriority: Boolean) {
    // Styling matches ThreadCircleBroadcast exactly. Only the glyphs differ: the sender drawable
    // or Icons.Default.Person in place of the none drawable or PersonOff.
    IconButton(
        onClick = {},
        modifier = Modifier
            .clip(CircleShape)
            .size(THREAD_CIRCLE_SIZE)
            .background(if (isHighPriority) Color.Red else MaterialTheme.colors.primary)
            .wrapContentSize(Alignment.Center)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if (isHighPriority) {
                Icon(
                    painter = painterResource(R.drawable.ic_reply_mode_sender_hp),
                    contentDescription = " ",
                    Modifier.size(36.dp),
                    tint = MaterialTheme.colors.onPrimary
                )
            } else {
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = " ",
                    Modifier.size(36.dp),
                    tint = MaterialTheme.colors.onPrimary
                )
            }
        }
    }
}

@Composable
fun ThreadCircleEditMode() {
    // The tint is read from the theme before Icon is built. The check uses onPrimary even though
    // the circle is filled with the secondary colour.
    val tint: Color = MaterialTheme.colors.onPrimary
    Icon(
        imageVector = Icons.Default.Check,
        contentDescription = "Selected",
        modifier = Modifier
            .clip(CircleShape)
            .size(THREAD_CIRCLE_SIZE)
            .background(MaterialTheme.colors.secondary)
            .wrapContentSize(Alignment.Center),
        tint = tint
    )
}
