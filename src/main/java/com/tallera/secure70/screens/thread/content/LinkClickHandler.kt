/*
 * Handles a tap on an annotated link range by passing it to messageLinksOnClick, along with the
 * phone-call launcher, context and URI handler held here and NoOpAction as the extra action.
 */
package com.tallera.secure70.screens.thread.content

import android.content.Context

import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString

import com.tallera.secure70.utils.launchers.PhoneCallLauncher
import com.tallera.secure70.utils.messageLinksOnClick

internal class LinkClickHandler(
    private val phoneCallLauncher: PhoneCallLauncher,
    private val context: Context,
    private val uriHandler: UriHandler
) : (AnnotatedString.Range<String>?) -> Unit {
    override fun invoke(range: AnnotatedString.Range<String>?) {
        // A null range dispatches nothing.
        if (range != null) {
            range.messageLinksOnClick(
                phoneCallLauncher,
                NoOpAction,
                context,
                uriHandler
            )
        }
    }
}
