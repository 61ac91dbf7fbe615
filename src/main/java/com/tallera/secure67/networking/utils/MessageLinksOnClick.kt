/*
 * Handles a tap on message text by taking the first string annotation at the tapped offset and
 * acting on its tag. It opens a web or mailto link, starts a phone call sequence, or falls back to
 * clickThrough.
 */
package com.tallera.secure67.networking.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import android.util.Patterns
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import com.tallera.secure67.utils.launchers.PhoneCallLauncher

fun AnnotatedString.messageLinksOnClick(
    offset: Int,
    phoneCallLauncher: PhoneCallLauncher,
    clickThrough: () -> Unit = { },
    context: Context,
    uriHandler: UriHandler,
    ){
    // The elvis fallback runs only when no annotation covers the offset, because also returns its
    // non-null receiver. Unknown tags reach clickThrough through the else branch instead.
    this
        .getStringAnnotations(offset, offset)
        .firstOrNull()
        ?.also { tag ->
            when (tag.tag) {
                "web" -> {
                    val webUrl = Patterns.WEB_URL
                    // When no app can open the link, the ActivityNotFoundException is caught and
                    // only logged with the tapped text.
                    try {
                        val webUrlComplete =
                            if (tag.item.startsWith("https://") || tag.item.startsWith("http://")){
                                tag.item
                            }else{
                                "http://${tag.item}"
                            }
                        uriHandler.openUri(webUrlComplete)
                    } catch (e: ActivityNotFoundException) {
                        Log.d("Activity_not_found",tag.item)
                    }
                }
                "email" -> {
                    try {
                        uriHandler.openUri("mailto:${tag.item}")
                    } catch (e: ActivityNotFoundException) {
                        Log.d("Activity_not_found",tag.item)
                    }

                }
                "phone" -> phoneCallLauncher.startPhoneCallSequence(tag.item, context)
                "spectrumLink" -> phoneCallLauncher.startPhoneCallSequence(tag.item, context)
                else -> clickThrough()
            }
        }
        ?: clickThrough()
}
