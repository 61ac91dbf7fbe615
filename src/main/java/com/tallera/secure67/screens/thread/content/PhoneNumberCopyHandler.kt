/*
 * Copies the phone number under a tapped offset of an annotated message to the clipboard.
 */
package com.tallera.secure67.screens.thread.content

import android.content.Context
import android.os.Build
import android.widget.Toast

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal class PhoneNumberCopyHandler(
    private val annotatedMessage: AnnotatedString,
    private val clipboardManager: ClipboardManager,
    private val context: Context
): (Int) -> Unit {

    override fun invoke(offset: Int) {
        // With start and end both set to the offset, only annotations whose range covers that
        // character are returned. If several match, only the first is used; if none match, nothing
        // happens.
        annotatedMessage.getStringAnnotations(start = offset, end = offset).firstOrNull()?.let { annotation ->
            when (annotation.tag) {
                "phone" -> {
                    val clip = AnnotatedString(annotation.item)
                    clipboardManager.setText(clip)
                    // The toast appears only on API level 32 and below; from 33 on, the platform
                    // shows its own clipboard confirmation.
                    if (Build.VERSION.SDK_INT <= 32) Toast.makeText(
                        context,
                        "Phone number copied to clipboard.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
