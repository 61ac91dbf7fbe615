/*
 * Helpers for handing app files to other apps. getFileProviderUri wraps a File as a content URI.
 * queryIntentActivities finds the activities that can handle an intent, and both deviceHasViewer
 * and grantUriPermission build on it. All of them use the application context.
 */
package com.tallera.common.utils

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.tallera.common.MiSecureMessagesApplication
import java.io.File
import java.util.Locale

/**
 * FileProvider.getUriForFile throws IllegalArgumentException if the file lies outside the paths
 * configured for this authority.
 */
fun getFileProviderUri(file: File): Uri {
    return FileProvider.getUriForFile(
        MiSecureMessagesApplication.appContext,
        "com.tallera.secure.provider",
        file
    )
}

fun deviceHasViewer(intent: Intent): Boolean {
    return queryIntentActivities(intent).isNotEmpty()
}

/**
 * Grants both read and write access on the URI to every package that resolves the intent.
 */
fun grantUriPermission(intent: Intent, uri: Uri) {
    for (resolveInfo in queryIntentActivities(intent)) {
        MiSecureMessagesApplication.appContext
            .grantUriPermission(
                resolveInfo.activityInfo.packageName,
                uri,
                (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            )
    }
}

fun queryIntentActivities(intent: Intent): List<ResolveInfo> {
    // From API 33 the ResolveInfoFlags overload is used, and the int-flag overload below it on
    // older releases. Both pass MATCH_DEFAULT_ONLY.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        MiSecureMessagesApplication.appContext.packageManager
            .queryIntentActivities(
                intent,
                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
            )
    else
        MiSecureMessagesApplication.appContext.packageManager
            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
}

fun getMimeType(fileName: String): String? {
    // Lowercasing lets "Photo.JPG" map through "jpg" to "image/jpeg".
    val extension = MimeTypeMap.getFileExtensionFromUrl(fileName.lowercase(Locale.getDefault()))
    return if (extension != null)
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    else
        null
}
