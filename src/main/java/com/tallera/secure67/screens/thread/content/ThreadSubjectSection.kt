/*
 * Renders a thread's top bar: a tappable row with the thread icon, the joined contact names, the
 * subject and a refresh button, and a dialog that lists every recipient with a photo or initial.
 * All displayed data is read from threadViewModel.thread.value at composition time. The dialog's
 * visibility is local remembered state, opened by the row click and closed by dismissal. Refresh
 * goes through refreshMessages, whose completion callback scrolls the caller's LazyListState back
 * to the first item.
 */
package com.tallera.secure67.screens.thread.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tallera.common.composables.MsmGenericDialog
import com.tallera.secure67.composables.ContactPhotoOrLetter
import com.tallera.secure67.composables.ThreadCircleIcon
import com.tallera.secure67.networking.responseClasses.PartialContactDetail
import com.tallera.secure67.screens.thread.ThreadViewModel

import kotlinx.coroutines.launch

@Composable
fun ThreadSubjectTopBar(
    threadViewModel: ThreadViewModel,
    lazyListState: LazyListState
)
{
    // A coroutine scope is needed because scrollToItem suspends while the refresh callback is a
    // plain lambda; the scope is tied to this composable and is cancelled when it leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Kept across recompositions and false at first, so the dialog stays hidden until the row is
    // tapped.
    var contactsDialogVisible by remember { mutableStateOf(false) }

    Row(modifier = Modifier.clickable { contactsDialogVisible = true }, verticalAlignment = Alignment.CenterVertically)
    {
        ThreadCircleIcon(
            threadViewModel.thread.value,
            false,
            { isGroup, contactId, groupId, setImage -> threadViewModel.setContactImage(isGroup, contactId, groupId, setImage) }
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the text column the width left after the icon and button, so long names
        // or subjects are cut with an ellipsis on one line rather than pushing the refresh button
        // off the row.
        Column(modifier = Modifier
            .weight(1f)
            .fillMaxHeight(), verticalArrangement = Arrangement.Center)
        {
            Text(text = threadViewModel.thread.value.contacts.joinToString(", ") { it }, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            val subject = threadViewModel.thread.value.subject
            // An empty subject shows "Subject: None"; a subject of "Lunch" shows "Subject: Lunch".
            Text(text = if (subject.isNotEmpty()) "Subject: " + threadViewModel.thread.value.subject else "Subject: None", overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        IconButton(onClick = {
            threadViewModel.refreshMessages {
                // jump back to the top of the list once the refresh is done
                scope.launch {
                    // Index 0 is the first list item, so the list returns to its top after each
                    // completed refresh.
                    lazyListState.scrollToItem(0)
                }
            }
        }) {
            Icon(Icons.Default.Refresh, contentDescription = null)
        }
    }

    // The dialog exists only while the flag is true; the dismiss callback clears it, which removes
    // the dialog on the next recomposition.
    if (contactsDialogVisible)
    {
        MsmGenericDialog(onDismissRequest = { contactsDialogVisible = false }) {
            Text(text = "Recipients", modifier = Modifier.padding(8.dp),
                fontSize = 28.sp, fontWeight = FontWeight.Bold)
            val contacts = threadViewModel.thread.value.partialContactDetails
            LazyColumn {
                // items(count) supplies each index from 0 to size - 1, and every row, including
                // the first, is drawn below a divider; an empty list leaves only the heading.
                items(contacts.size)
                {
                    val info = contacts[it]
                    Divider()
                    ThreadContactDetailsRow(threadViewModel, info)
                }
            }
        }
    }
}

@Composable
fun ThreadContactDetailsRow(
    threadViewModel: ThreadViewModel,
    partialContact: PartialContactDetail)
{
    Column {
        Row(modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth(), verticalAlignment = Alignment.CenterVertically)
        {
            ContactPhotoOrLetter(
                firstLetter = partialContact.name.firstOrNull() ?: ' ',
                size = 50.dp,
                setImage = { threadViewModel.setContactImage(partialContact, it) },
                contactId = partialContact.contactId,
                pictureVersion = partialContact.pictureVersion
            )
            Spacer(Modifier.width(8.dp))
            // The weighted column takes the row's remaining width after the 50 dp photo and the
            // spacer.
            Column(modifier = Modifier.weight(1f))
            {
                Text(text = partialContact.name, fontSize = 18.sp)
            }
        }
    }
}
