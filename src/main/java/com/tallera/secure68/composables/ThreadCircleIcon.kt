/*
 * Draws the round 50 dp badge for a message thread. ThreadCircleIcon picks one visual from the
 * thread's type, priority and contact count, and delegates either to the broadcast and
 * reply-broadcast circles in this file or to ErrorIcon, RoundLetterIcon and ContactPhotoOrLetter.
 * For a single contact it wraps the caller's setImage loader in a one-argument lambda, so the
 * picture is requested with that contact's id and version. ThreadCircleEditMode is a separate
 * check-mark circle of the same size.
 */
package com.tallera.secure68.composables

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
import com.tallera.secure68.networking.responseClasses.MsmThread
import kotlinx.coroutines.Job

/**
 * Diameter shared by all four composables here and by the icons ThreadCircleIcon delegates to, so
 * changing it resizes every variant together.
 */
val THREAD_CIRCLE_SIZE = 50.dp

/**
 * setImage takes isGroup, contactId, version and a bitmap callback, and returns the Job that loads
 * the picture.
 */
@Composable
fun ThreadCircleIcon(
    thread: MsmThread,
    isInbox: Boolean,
    setImage: (isGroup: Boolean, contactId: Int, version: Int, bitmapCallback: (Bitmap?) -> Unit) -> Job
) {
        Column(
            modifier = Modifier.fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Broadcast styling applies only outside the inbox. In the inbox, a broadcast or reply
            // broadcast falls through to the priority and contact logic below, so a high-priority
            // broadcast there shows ErrorIcon.
            if (thread.threadType == ThreadTypes.BROADCAST && !isInbox) {
                ThreadCircleBroadcast(thread.threadPriority == Priority.High)
            } else if(thread.threadType == ThreadTypes.REPLY_BROADCAST && !isInbox) {
                ThreadCircleReplyBroadcast(thread.threadPriority == Priority.High)
            }else {
                // Priority outranks contact count: a high-priority thread with three contacts
                // shows the error icon, not "3".
                if (thread.threadPriority == Priority.High) {
                    ErrorIcon(THREAD_CIRCLE_SIZE)
                } else {
                    // More than one contact shows the count, so four contacts give "4". The else
                    // branch indexes element 0 of both contacts and partialContactDetails, so it
                    // requires each list to be non-empty.
                    if (thread.contacts.size > 1) {
                        RoundLetterIcon(
                            text = thread.contacts.size.toString(),
                            size = THREAD_CIRCLE_SIZE
                        )
                    } else {
                        // The isGroup argument is derived as pictureVersion > 0. A contact with
                        // version 2 is therefore requested with true, its id and 2, and version 0
                        // gives false. The same id and version are also passed directly to
                        // ContactPhotoOrLetter.
                        ContactPhotoOrLetter(
                            firstLetter = if (thread.contacts[0].isNotEmpty()) {
                                thread.contacts[0][0]
                            } else {
                                '\u0000'
                            },
                            size = THREAD_CIRCLE_SIZE,
                            setImage = { bitmapCallback ->
                                setImage(
                                    thread.partialContactDetails[0].pictureVersion > 0,
                                    thread.partialContactDetails[0].contactId,
                                    thread.partialContactDetails[0].pictureVersion,
                                    bitmapCallback
                                )
                            },
                            contactId = thread.partialContactDetails[0].contactId,
                            pictureVersion = thread.partialContactDetails[0].pictureVersion
                        )
                    }
                }
            }
        }
}

@Composable
fun ThreadCircleBroadcast(isHighPriority: Boolean) {
    // clip comes before background, so the fill is drawn as a circle. wrapContentSize then centres
    // the 36 dp icon inside the 50 dp circle. The empty onClick makes the button inert.
    IconButton(
        onClick = { },
        modifier = Modifier
            .clip(CircleShape)
            .size(THREAD_CIRCLE_SIZE)
            .background(if(isHighPriority) Color.Red else MaterialTheme.colors.primary)
            .wrapContentSize(Alignment.Center)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // High priority draws a drawable resource on red; otherwise the PersonOff vector is
            // drawn on the theme's primary colour.
            if(isHighPriority) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_reply_mode_none_hp),
                    contentDescription = " ",
                    modifier = Modifier.size(36.dp),
                    tint = MaterialTheme.colors.onPrimary
                )
            } else {
                Icon(
                    imageVector = Icons.Default.PersonOff,
                    contentDescription = " ",
                    modifier = Modifier.size(36.dp),
                    tint = MaterialTheme.colors.onPrimary
                )
            }
        }
    }
}

/**
 * Same layout as ThreadCircleBroadcast; only the icons differ, with the sender drawable for high
 * priority and the Person vector otherwise.
 */
@Composable
fun ThreadCircleReplyBroadcast(isHighPriority: Boolean) {
    IconButton(
        onClick = { },
        modifier = Modifier
            .clip(CircleShape)
            .size(THREAD_CIRCLE_SIZE)
            .background(if(isHighPriority) Color.Red else MaterialTheme.colors.primary)
            .wrapContentSize(Alignment.Center)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            if(isHighPriority) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_reply_mode_sender_hp),
                    contentDescription = " ",
                    modifier = Modifier.size(36.dp),
                    tint = MaterialTheme.colors.onPrimary
                )
            } else {
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = " ",
                    modifier = Modifier.size(36.dp),
                    tint = MaterialTheme.colors.onPrimary
                )
            }
        }
    }
}

/**
 * Shows a check mark on the secondary colour. Unlike the broadcast icons, whose descriptions are
 * blank, it gives accessibility services the description "Selected".
 */
@Composable
fun ThreadCircleEditMode() {
    Icon(
        imageVector = Icons.Default.Check,
        contentDescription = "Selected",
        modifier = Modifier
            .clip(CircleShape)
            .size(THREAD_CIRCLE_SIZE)
            .background(MaterialTheme.colors.secondary)
            .wrapContentSize(Alignment.Center),
        tint = MaterialTheme.colors.onPrimary
    )
}
