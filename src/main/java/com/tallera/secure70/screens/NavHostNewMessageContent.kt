/*
 * New-message destination: it decodes forwarded attachments from the route's JSON string with
 * Gson. It adds a back handler when a shared attachment URI is pending, then hands everything to
 * NewMessageRoot. The shared URI lives on ReleaseViewModel, and NewMessageRoot writes it back
 * through the setter lambda.
 */
package com.tallera.secure70.screens

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.tallera.secure70.ReleaseViewModel
import com.tallera.secure70.models.ForwardMsmAttachmentData
import com.tallera.secure70.screens.newMessage.NewMessageRoot
import com.tallera.simpleComposeNavigation.SimpleNavRoute
import com.google.gson.Gson

internal class NavHostNewMessageContent(
    private val setDrawerSelectedRow: @Composable (SimpleNavRoute<*>) -> Unit,
    private val releaseViewModel: ReleaseViewModel
) {
    @Composable
    operator fun invoke(it: MainScreens.NewMessageParams) {
        setDrawerSelectedRow(MainScreens.NewMessage)
        // A null argument gives an empty list. A non-null one is parsed again on every
        // recomposition, and the result is null when Gson returns null.
        val attachments: List<ForwardMsmAttachmentData>? = if (it.attachments != null) {
            Gson().fromJson(
                it.attachments,
                Array<ForwardMsmAttachmentData>::class.java
            )?.toList()
        } else {
            listOf()
        }

        // Opened from a share intent: back returns to the inbox
        val shareUriIsPresent = remember {
            // This is read once on first composition, so clearing the URI later does not remove
            // the back handler below.
            releaseViewModel.sharedAttachmentUri != null
        }

        if (shareUriIsPresent) {
            BackHandler {
                releaseViewModel.actions.navigateToInbox()
            }
        }


        NewMessageRoot(
            releaseViewModel,
            releaseViewModel.sharedAttachmentUri,
            { uri ->
                releaseViewModel.sharedAttachmentUri = uri
            },
            forwardAttachments = attachments,
            newMessageParams = it
        )
    }


}
