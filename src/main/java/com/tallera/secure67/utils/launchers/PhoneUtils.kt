/*
 * Places a direct call with ACTION_CALL. The dial string is URI-encoded so that characters such as
 * # or spaces survive inside the tel: URI.
 */
package com.tallera.secure67.utils.launchers

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.ContextCompat
import androidx.core.net.toUri

object PhoneUtils {
    fun makeCall(dialString: String,context: Context) {
        val intent = Intent(Intent.ACTION_CALL).apply {
            data = "tel:${Uri.encode(dialString)}".toUri()
        }
        ContextCompat.startActivity(context, intent, null)
    }
}
