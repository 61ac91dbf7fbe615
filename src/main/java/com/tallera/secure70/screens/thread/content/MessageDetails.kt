/*
 * Shows a bottom sheet with delivery details for one thread message. MessageDetailsBottomSheet
 * asks the controller for per-recipient info once and keeps the callback's result in remembered
 * state; nothing is drawn until that result arrives. MessageDetailsLayout then drops sender
 * entries and shows a sender-to-recipients summary row, followed by one expandable row per
 * recipient. Every label/value pair goes through AccentedTextStamp, which dims the title and shows
 * "--" when the event's flag is false.
 */
package com.tallera.secure70.screens.thread.content

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.ReplyAll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.tallera.secure70.composables.ContactOrRoleIcon
import com.tallera.secure70.controllers.MessageDetailsController
import com.tallera.secure70.controllers.removeDuplicates
import com.tallera.secure70.networking.resultClasses.GetMessageInfoResult
import com.tallera.secure70.networking.resultClasses.MessageInfo
import com.tallera.secure70.networking.resultClasses.ThreadMessage
import com.tallera.secure70.utils.launchers.PhoneCallLauncher

/**
 * Alpha for secondary text: role-holder names under role titles, stamp titles and the "--"
 * placeholder.
 */
private const val accentTextAlpha = 0.55f

@Composable
fun MessageDetailsBottomSheet(
    message: ThreadMessage,
    controller: MessageDetailsController,
    phoneCallLauncher: PhoneCallLauncher
) {
    // Null until the controller's callback fires. Plain remember does not survive recreation, so a
    // recreated sheet starts empty and fetches again.
    val messageInfo: MutableState<GetMessageInfoResult?> = remember { mutableStateOf(null) }

    // The Unit key runs the fetch once each time this composable enters composition. Passing a
    // different message while it stays composed does not start a new fetch.
    LaunchedEffect(Unit) {
        // Writing the state from the callback triggers the recomposition that shows the layout.
        controller.getMessageInfo(message.messageId) { messageInfo.value = it }
    }

    val result = messageInfo.value

    // The sheet stays empty, with no loading placeholder, until a result exists.
    if (result != null) {
        MessageDetailsLayout(message, result, controller, phoneCallLauncher)
    }
}

@Composable
private fun MessageDetailsLayout(
    message: ThreadMessage,
    result: GetMessageInfoResult,
    controller: MessageDetailsController,
    launcher: PhoneCallLauncher
) {
    // Entries flagged as sender are excluded, so both the summary row and the per-recipient list
    // describe only recipients.
    val recipients = result.value.filter { !it.sender }
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Message Details",
        style = MaterialTheme.typography.h4,
        textAlign = TextAlign.Center
    )
    Spacer(modifier = Modifier.height(8.dp))
    Divider()
    LazyColumn {
        item {
            ToFromRow(
                message = message,
                list = recipients,
                controller = controller
            )
        }
        // Each key ties a row, and its saved expand state, to its entry. LazyColumn requires these
        // keys to be unique within the list.
        items(
            items = recipients,
            key = { info -> info.key }
        ) {info ->
            InfoRow(info = info, controller = controller)
        }
    }
}

@Composable
internal fun ToFromRow(message: ThreadMessage, list: List<MessageInfo>, controller: MessageDetailsController) {
    val iconSize = 80.dp
    // The summary works on the list returned by removeDuplicates, while the rows below the summary
    // use the recipients list as passed in.
    val uniqueRecipients = list.removeDuplicates()
    Row (
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ){
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ContactOrRoleIcon(size = iconSize, threadContact = message.takenContact, contactOrRoleIconController = controller)
            // A role contact shows the role name with the dimmed contact name under it. Otherwise
            // only takenName is shown.
            if (message.takenContact.isRole()) {
                Text(controller.getRoleName(message.takenContact.roleId), textAlign = TextAlign.Center)
                Text(
                    controller.getContactName(message.takenContact.contactId),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.alpha(accentTextAlpha) //makes the text appear lighter
                )
            }
            else {
                Text(message.takenName, textAlign = TextAlign.Center)
            }
        }
        Icon(
            imageVector = Icons.Default.ReplyAll,
            "Sent to",
            // mirrored horizontally
            modifier = Modifier.graphicsLayer { scaleX = -1f },
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Exactly one recipient gets an icon and a name. Any other count, including zero,
            // falls to the text list, and an empty list yields an empty string.
            if (uniqueRecipients.size == 1) {
                val info = uniqueRecipients[0]
                ContactOrRoleIcon(size = iconSize, threadContact = info, contactOrRoleIconController = controller)
                Text(if (info.isRole()) controller.getRoleName(info.roleId) else info.name, textAlign = TextAlign.Center)
            }
            else {
                // With five recipients A to E, limit 3 gives "A,\nB,\nC,\n+2". For three or fewer,
                // the truncated text is never used, so its negative count does not matter.
                Text(
                    text = uniqueRecipients.joinToString(separator = ",\n", limit = 3, truncated = "+" + (uniqueRecipients.size - 3)) { info ->
                        if (info.isRole()) controller.getRoleName(info.roleId)
                        else info.name
                    },
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}

@Composable
internal fun InfoRow(info: MessageInfo, controller: MessageDetailsController) {
    // rememberSaveable keeps the expanded state across recreation and while the item is scrolled
    // out of the LazyColumn, restored by the item key.
    val show = rememberSaveable { mutableStateOf(false) }
    // Tapping anywhere in the row or its details toggles the expansion.
    Column (
        modifier = Modifier.clickable { show.value = !show.value }
    ) {
        Row (
            modifier = Modifier.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ){
            Icon(
                imageVector = if (show.value) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = null
            )
            Spacer(modifier = Modifier.width(8.dp))
            val iconSize = 50.dp
            ContactOrRoleIcon(size = iconSize, threadContact = info, contactOrRoleIconController = controller)
            // Same role layout as the summary: the role name above the dimmed holder name, with
            // weight(1f) pushing the Read value to the end.
            if (info.isRole()){
                Column (
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(text = controller.getRoleName(info.roleId))
                    Text(
                        text = info.name,
                        modifier = Modifier.alpha(accentTextAlpha)
                    )
                }
            }else {
                Text(
                    text = info.name,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp)
                )
            }
            // This always shows Yes or No in full colour, because AccentedText never marks the
            // value invalid.
            AccentedText(
                title = "Read",
                value = if (info.read) "Yes" else "No"
            )
        }
        AnimatedVisibility(visible = show.value) {
            // The start padding indents the stamps past the chevron and avatar above them.
            Column (
                modifier = Modifier.padding(start = 60.dp, bottom = 8.dp)
            ) {
                // Each stamp is converted with toString, but it is shown only when its flag is
                // true. Otherwise the line reads "Delivered: --".
                AccentedTextStamp("Delivered", info.deliveredStamp.toString(), valid = info.delivered)
                // The read stamp is left out for sender entries.
                if (!info.sender)
                    AccentedTextStamp(title = "Read", value = info.readStamp.toString(), valid = info.read)
                AccentedTextStamp("Completed", info.completedStamp.toString(), valid = info.completed)
                AccentedTextStamp("Deleted", info.deletedStamp.toString(), valid = info.deleted)
            }
        }
    }
}

@Composable
internal fun AccentedText(title: String, value: String) {
    // Passing valid = true means the value is always shown, never replaced by "--".
    AccentedTextStamp(title = title, value = value, valid = true)
}

@Composable
private fun AccentedTextStamp(title: String, value: String, valid: Boolean) {
    // The title is always dimmed. For example, ("Deleted", stamp, false) renders "Deleted: --"
    // entirely dimmed, while a true flag renders the stamp text in full onSurface colour.
    val string = buildAnnotatedString {
        withStyle(
            style = SpanStyle(
                color = MaterialTheme.colors.onSurface.copy(alpha = accentTextAlpha)
            )
        ) {
            append("$title: ")
        }
        if (valid)
            withStyle(
                style = SpanStyle(
                    color = MaterialTheme.colors.onSurface
                )
            ) {
                append(value)
            }
        else
            withStyle(
                style = SpanStyle(
                    color = MaterialTheme.colors.onSurface.copy(alpha = accentTextAlpha)
                )
            ) {
                append("--")
            }
    }
    Text(text = string)
}
