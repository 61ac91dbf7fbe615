/*
 * Draws the circular icon for a message thread. ThreadCircleIcon picks one look per thread by
 * checking its fields in order. Outside the inbox, broadcast and reply-broadcast threads get their
 * own circles. High-priority threads get an error icon, threads with more than one contact show
 * their count, and all others show one contact's photo or initial, loaded through the caller's
 * setImage function. The two broadcast circles share one clipped, filled layout and differ only in
 * glyph. ThreadCircleEditMode draws a check circle for selected rows.
 */
package com.tallera.secure67.composables

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tallera.common.R
import com.tallera.common.enums.Priority
import com.tallera.common.enums.ThreadTypes
import com.tallera.secure67.networking.responseClasses.MsmThread
import kotlinx.coroutines.Job

/**
 * Shared diameter for every circle drawn here, so all variants line up in the same space.
 */
val THREAD_CIRCLE_SIZE = 50.dp

/**
 * setImage receives a flag, a contact id, a picture version and a callback for the bitmap, and
 * returns the Job doing the work.
 */
@Composable
fun ThreadCircleIcon(
    thread: MsmThread,
    isInbox: Boolean,
    setImage: (
            isEmpty: Boolean,
            contactId: Int,
            pictureVersion: Int,
            callback: (bmp: Bitmap?) -> Unit
        ) -> Job
) {
    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Thread type is tested before priority, so outside the inbox a high-priority broadcast
        // still gets the broadcast circle, only filled red. Inside the inbox, broadcast threads
        // fall through to the priority and contact checks below.
        if (thread.threadType == ThreadTypes.BROADCAST && !isInbox) {
            ThreadCircleBroadcast(
                isHighPriority = thread.threadPriority == Priority.High
            )
        } else if (thread.threadType == ThreadTypes.REPLY_BROADCAST && !isInbox) {
            ThreadCircleReplyBroadcast(
                isHighPriority = thread.threadPriority == Priority.High
            )
        } else if (thread.threadPriority == Priority.High) {
            // Priority outranks contact count, so a high-priority thread with 3 contacts shows
            // this icon, not "3".
            ErrorIcon(size = THREAD_CIRCLE_SIZE)
        } else if (thread.contacts.size > 1) {
            // The contact count becomes the circle's text, so 4 contacts gives "4".
            RoundLetterIcon(
                size = THREAD_CIRCLE_SIZE,
                text = thread.contacts.size.toString()
            )
        } else {
            // Reached only when contacts has at most one entry. It reads index 0 of both contacts
            // and partialContactDetails, so each list must hold at least one entry. The flag
            // passed to setImage is true only when pictureVersion is above zero, so version 0
            // gives false. An empty contact name yields the char with code 0 as firstLetter.
            ContactPhotoOrLetter(
                setImage = { callback: (Bitmap?) -> Unit ->
                    setImage(
                        thread.partialContactDetails[0].pictureVersion > 0,
                        thread.partialContactDetails[0].contactId,
                        thread.partialContactDetails[0].pictureVersion,
                        callback
                    )
                },
                firstLetter = thread.contacts[0].firstOrNull() ?: 0.toChar(),
                contactId = thread.partialContactDetails[0].contactId,
                pictureVersion = thread.partialContactDetails[0].pictureVersion,
                size = THREAD_CIRCLE_SIZE
            )
        }
    }
}

@Composable
fun ThreadCircleBroadcast(isHighPriority: Boolean) {
    // clip comes before background so the red or primary fill stays inside the circle, and
    // wrapContentSize centers the glyph row within the 50 dp circle.
    IconButton(
        onClick = { },
        modifier = Modifier
            .clip(CircleShape)
            .size(THREAD_CIRCLE_SIZE)
            .background(if (isHighPriority) Color.Red else MaterialTheme.colors.primary)
            .wrapContentSize(Alignment.Center)
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // In high priority the glyph is a drawable resource; otherwise it is the Material
            // PersonOff vector. Both are drawn at 36 dp in onPrimary.
            if (isHighPriority) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_reply_mode_none_hp),
                    contentDescription = " ",
                    modifier = Modifier
                        .size(36.dp),
                    tint = MaterialTheme.colors.onPrimary
                )
            } else {
                Icon(
                    imageVector = Icons.Default.PersonOff,
                    contentDescription = " ",
                    modifier = Modifier
                        .size(36.dp),
                    tint = MaterialTheme.colors.onPrimary
                )
            }
        }
    }
}

/**
 * Same circle and layout as ThreadCircleBroadcast; only the glyphs differ, using the reply
 * drawable or the Person vector.
 */
@Composable
fun ThreadCircleReplyBroadcast(isHighPriority: Boolean) {
    IconButton(
        onClick = { },
        modifier = Modifier
            .clip(CircleShape)
            .size(THREAD_CIRCLE_SIZE)
            .background(if (isHighPriority) Color.Red else MaterialTheme.colors.primary)
            .wrapContentSize(Alignment.Center)
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            if (isHighPriority) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_reply_mode_sender_hp),
                    contentDescription = " ",
                    modifier = Modifier
                        .size(36.dp),
                    tint = MaterialTheme.colors.onPrimary
                )
            } else {
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = " ",
                    modifier = Modifier
                        .size(36.dp),
                    tint = MaterialTheme.colors.onPrimary
                )
            }
        }
    }
}

/**
 * The check glyph sits centered on a secondary-colored circle of the shared size, using the same
 * clip-then-background order.
 */
@Composable
fun ThreadCircleEditMode() {
    Icon(
        imageVector = Icons.Default.Check,
        contentDescription = "Selected",
        tint = MaterialTheme.colors.onPrimary,
        modifier = Modifier
            .clip(CircleShape)
            .size(THREAD_CIRCLE_SIZE)
            .background(MaterialTheme.colors.secondary)
            .wrapContentSize(Alignment.Center),
    )
}
