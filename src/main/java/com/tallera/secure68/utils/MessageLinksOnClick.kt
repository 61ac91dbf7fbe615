/*
 * Routes a click on an annotated message string to the action its annotation tag names. Phone and
 * spectrumLink tags start a call through the launcher, and email and web tags open a URI through
 * the Compose handler. Any other tag, or no annotation at the offset, runs the clickThrough
 * callback.
 */
package com.tallera.secure68.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import android.util.Patterns
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import com.tallera.secure68.utils.launchers.PhoneCallLauncher

fun AnnotatedString.messageLinksOnClick(
    offset: Int,
    phoneCallLauncher: PhoneCallLauncher,
    clickThrough: () -> Unit = { },
    context: Context,
    uriHandler: UriHandler
) {
    // Only annotations covering the clicked offset are returned, and if several overlap, the first
    // one decides the action.
    val annotation = getStringAnnotations(offset, offset).firstOrNull()
    if (annotation != null) {
        when (annotation.tag) {
            "spectrumLink" -> {
                phoneCallLauncher.startPhoneCallSequence(annotation.item, context)
            }
            "phone" -> {
                phoneCallLauncher.startPhoneCallSequence(annotation.item, context)
            }
            "email" -> {
                try {
                    uriHandler.openUri("mailto:" + annotation.item)
                } catch (e: ActivityNotFoundException) {
                    Log.d("Activity_not_found", annotation.item)
                }
            }
            "web" -> {
                val webUrlPattern = Patterns.WEB_URL
                // Links without a scheme are opened as http
                val urlString = when {
                    annotation.item.startsWith("https://") -> annotation.item
                    annotation.item.startsWith("http://") -> annotation.item
                    else -> "http://" + annotation.item
                }
                // If no app can handle the URI, the click is only logged, with the unprefixed
                // item.
                try {
                    uriHandler.openUri(urlString)
                } catch (e: ActivityNotFoundException) {
                    Log.d("Activity_not_found", annotation.item)
                }
            }
            else -> clickThrough()
        }
    } else {
        clickThrough()
    }
}
