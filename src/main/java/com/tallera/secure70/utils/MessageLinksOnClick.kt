/*
 * Handles a tap on a tagged range of message text, choosing the action from the range's tag and
 * using its item string as the target. Web and email items open through the Compose UriHandler,
 * and a missing handler app is only logged. Phone and spectrumLink items both start the phone call
 * sequence. Any other tag runs outsideLinkClick, which does nothing by default.
 */
package com.tallera.secure70.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import android.util.Patterns
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import com.tallera.secure70.utils.launchers.PhoneCallLauncher
import java.util.regex.Pattern

fun AnnotatedString.Range<String>.messageLinksOnClick(
    phoneCallLauncher: PhoneCallLauncher,
    outsideLinkClick: () -> Unit = {},
    context: Context, uriHandler: UriHandler
) {
    when (this.tag) {
        "web" -> {
            val urlPattern: Pattern = Patterns.WEB_URL
            try {
                uriHandler.openUri(
                    if (!this.item.startsWith("https://") && !this.item.startsWith("http://")) {
                        "http://${this.item}"
                    } else {
                        this.item
                    }
                )
            } catch (e: ActivityNotFoundException) {
                Log.d("Activity_not_found", this.item)
            }
        }
        "email" -> {
            try {
                uriHandler.openUri("mailto:${this.item}")
            } catch (e: ActivityNotFoundException) {
                Log.d("Activity_not_found", this.item)
            }
        }
        "spectrumLink" -> {
            phoneCallLauncher.startPhoneCallSequence(this.item, context)
        }
        "phone" -> {
            phoneCallLauncher.startPhoneCallSequence(this.item, context)
        }
        else -> {
            outsideLinkClick()
        }
    }
}
