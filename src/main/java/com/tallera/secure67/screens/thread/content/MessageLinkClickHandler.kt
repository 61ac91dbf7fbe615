/*
 * Forwards a long-pressed character offset of an annotated message, with the call launcher,
 * context and URI handler, to messageLinksOnClick.
 */
package com.tallera.secure67.screens.thread.content

import android.content.Context

import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString

import com.tallera.secure67.networking.utils.messageLinksOnClick
import com.tallera.secure67.utils.launchers.PhoneCallLauncher

internal class MessageLinkClickHandler(
    private val annotatedMessage: AnnotatedString,
    private val phoneCallLauncher: PhoneCallLauncher,
    private val context: Context,
    private val uriHandler: UriHandler
): (Int) -> Unit {

    override fun invoke(offset: Int) {
        // The offset must index the same annotated string that was rendered, or the annotation
        // lookup will not match.
        annotatedMessage.messageLinksOnClick(offset, phoneCallLauncher, context = context, uriHandler = uriHandler)
    }
}
