/*
 * Draws the top bar of a thread screen: the thread icon, the recipient names joined by commas, the
 * subject and a refresh button. Tapping the row sets a remembered flag that opens a dialog, and
 * the dialog lists each partial contact detail through ThreadContactDetailsRow. Both composables
 * read the current thread from threadViewModel.thread.value and send image requests back to the
 * view model's setContactImage overloads. Refresh reloads messages through the view model and then
 * scrolls the shared LazyListState back to the top.
 */
package com.tallera.secure68.screens.thread.content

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
import androidx.compose.foundation.lazy.items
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
import com.tallera.secure68.composables.ContactPhotoOrLetter
import com.tallera.secure68.composables.ThreadCircleIcon
import com.tallera.secure68.networking.responseClasses.PartialContactDetail
import com.tallera.secure68.screens.thread.ThreadViewModel
import kotlinx.coroutines.launch

@Composable
fun ThreadSubjectTopBar(threadViewModel: ThreadViewModel, lazyListState: LazyListState) {
    // The refresh callback is not a coroutine, and scrollToItem is a suspend function, so it needs
    // a scope tied to this composition.
    val corScope = rememberCoroutineScope()
    // remember keeps the dialog flag across recompositions, and it starts as false again whenever
    // the top bar re-enters composition.
    var contactsDialogVisible by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .clickable {
                contactsDialogVisible = true
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Image requests from the icon are passed unchanged to the view model's four-argument
        // setContactImage.
        ThreadCircleIcon(threadViewModel.thread.value, false) { shouldSetFakeImage, contactId, pictureVersion, setImage ->
            threadViewModel.setContactImage(
                shouldSetFakeImage,
                contactId,
                pictureVersion,
                setImage
            )
        }
        Spacer(
            modifier = Modifier
                .width(8.dp)
        )
        // weight(1F) gives the text column only the width left after the icon, the spacer and the
        // button, so long text is cut with an ellipsis and does not push the refresh button out of
        // view.
        Column(verticalArrangement = Arrangement.Center, modifier = Modifier
            .weight(1F)
            .fillMaxHeight()) {
            Text(
                text = threadViewModel.thread.value.contacts.joinToString(", ") { it },
                overflow = TextOverflow.Ellipsis,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            Text(
                text = if(threadViewModel.thread.value.subject.isNotEmpty()) { "Subject: " + threadViewModel.thread.value.subject } else { "Subject: None" },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        IconButton(onClick = {
            threadViewModel.refreshMessages {
                corScope.launch {
                    lazyListState.scrollToItem(0)
                }
            }
        }) {
            Icon(
                Icons.Filled.Refresh,
                contentDescription = "Localized description"
            )
        }
    }
    // The dialog is composed only while the flag is true, and dismissing it clears the flag.
    if(contactsDialogVisible) {
        MsmGenericDialog(
            onDismissRequest = {
                contactsDialogVisible = false
            }
        ) {
            Text(text = "Recipients", fontWeight = FontWeight.Bold, fontSize = 28.sp, modifier = Modifier.padding(8.dp))
            LazyColumn {
                // Every row, the first included, has a Divider above it; the list reads
                // partialContactDetails each time the dialog composes.
                items(threadViewModel.thread.value.partialContactDetails) { partialContact ->
                    Divider()
                    ThreadContactDetailsRow(threadViewModel, partialContact)
                }
            }
        }
    }
}

// One recipient of the thread: photo (or initial) and name, shown in the recipients dialog.
@Composable
fun ThreadContactDetailsRow(threadViewModel: ThreadViewModel, partialContact: PartialContactDetail) {
    Column(Modifier, Arrangement.Top, Alignment.Start) {
        Row(Modifier.padding(8.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            ContactPhotoOrLetter(
                firstLetter = partialContact.name.firstOrNull() ?: ' ',
                size = 50.dp,
                setImage = { setImages -> threadViewModel.setContactImage(partialContact, setImages) },
                contactId = partialContact.contactId,
                pictureVersion = partialContact.pictureVersion)
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                Text(text = partialContact.name, fontSize = 18.sp)
            }
        }
    }
}
