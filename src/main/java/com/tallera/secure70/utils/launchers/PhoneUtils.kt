/*
 * Starts a direct call with ACTION_CALL, which needs CALL_PHONE to be granted first.
 */
package com.tallera.secure70.utils.launchers

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.ContextCompat

object PhoneUtils {
    fun makeCall(dialString: String, context: Context) {
        val intent = Intent(Intent.ACTION_CALL)
        // Encoding stops characters such as '#' from being read as URI syntax.
        intent.data = Uri.parse("tel:" + Uri.encode(dialString))
        ContextCompat.startActivity(context, intent, null)
    }
}
