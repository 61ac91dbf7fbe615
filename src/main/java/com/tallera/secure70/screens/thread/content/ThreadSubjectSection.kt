/*
 * Draws a thread's header bar: a tappable row with the thread icon, an optional role line, a
 * one-line recipient summary, the subject and a refresh button. Tapping the row opens a dialog
 * that lists each of the thread's contact details through ThreadContactDetailsRow. Both
 * composables read their data straight from ThreadViewModel. The refresh button asks the view
 * model to reload messages, and its completion callback scrolls the shared LazyListState to the
 * first item. Dialog visibility is kept only in remembered local state, so it resets when the bar
 * leaves composition.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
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
import com.tallera.secure70.composables.ContactOrRoleIcon
import com.tallera.secure70.composables.ThreadCircleIcon
import com.tallera.secure70.networking.resultClasses.ContactDetail
import com.tallera.secure70.screens.thread.ThreadViewModel
import com.tallera.secure70.utils.BaseRoleIcon

import kotlinx.coroutines.launch

@Composable
fun ThreadSubjectTopBar(threadViewModel: ThreadViewModel, lazyListState: LazyListState) {
    // This scope is tied to this composable, so a scroll launched after a refresh is cancelled if
    // the bar leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // This flag drives the recipients dialog. A tap on the row sets it, and dismissing the dialog
    // clears it.
    var contactsDialogVisible by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { contactsDialogVisible = true }
            .padding(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ThreadCircleIcon(
            threadViewModel.thread.value,
            false,
            threadViewModel.account.contactId,
            threadViewModel
        )

        Spacer(modifier = Modifier.width(8.dp))

        // weight(1f) gives this column the width left between the icon and the refresh button, so
        // long text is cut with an ellipsis instead of pushing the button out.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Center) {
            // Read on every composition, so later changes to userRolesInList are shown while this
            // bar stays composed.
            val firstLine = threadViewModel.getUserRolesInList()
            // When the role text is empty, the icon and spacer are skipped too, not just the text.
            if (firstLine.isNotEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    BaseRoleIcon(tint = MaterialTheme.colors.primaryVariant)
                    Spacer(modifier = Modifier.width(4.dp))

                    Text(
                        text = firstLine,
                        fontSize = 12.sp
                    )
                }
            }
            // maxLines = 1 with ellipsis keeps the summary to one line however many recipients
            // there are.
            Text(
                text = threadViewModel.getRecipientsList(),
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            val subject = threadViewModel.thread.value.subject
            // Blank subjects still get a label. An empty subject gives "Subject: None", and
            // "Lunch" gives "Subject: Lunch".
            val subjectLine = if (subject.isNotEmpty()) "Subject: $subject" else "Subject: None"
            Text(
                text = subjectLine,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        IconButton(onClick = {
            // After the refresh completes, jump back to the newest message
            threadViewModel.getMessages {
                // getMessages takes a completion callback. scrollToItem is a suspend function, so
                // the callback launches it in the remembered scope rather than calling it
                // directly.
                coroutineScope.launch {
                    lazyListState.scrollToItem(0)
                }
            }
        }) {
            Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh messages")
        }
    }

    if (contactsDialogVisible) {
        MsmGenericDialog(
            onDismissRequest = { contactsDialogVisible = false }
        ) {
            Text(
                text = "Recipients",
                modifier = Modifier.padding(8.dp),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )

            LazyColumn {
                // Each entry in contactDetails gets its own divider placed above it, so even the
                // first row has a divider under the title.
                items(threadViewModel.thread.value.contactDetails) {
                    Divider()
                    ThreadContactDetailsRow(
                        threadViewModel = threadViewModel,
                        partialContact = it
                    )
                }
            }
        }
    }
}

/**
 * Shows one contact as a 50dp icon followed by a single title line. The view model is passed in as
 * the image controller for the icon.
 */
@Composable
fun ThreadContactDetailsRow(threadViewModel: ThreadViewModel, partialContact: ContactDetail) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .padding(8.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ContactOrRoleIcon(
                size = 50.dp,
                contactDetail = partialContact,
                contactImageController = threadViewModel
            )

            Spacer(modifier = Modifier.width(8.dp))

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The role name wins when it is present, and the contact name is used only when
                // roleName is empty. For example, roleName "Nurse" shows "Nurse", while roleName
                // "" with name "X" shows "X".
                val title = partialContact.roleName.ifEmpty { partialContact.name }
                Text(text = title, fontSize = 18.sp)
            }
        }
    }
}
