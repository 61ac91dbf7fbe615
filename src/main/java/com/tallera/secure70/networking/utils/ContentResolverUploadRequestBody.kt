/*
 * Sends the content behind a URI as an OkHttp request body, taking its media type and bytes from
 * the app-wide content resolver.
 */
package com.tallera.secure70.networking.utils

import android.content.ContentResolver
import android.net.Uri

import com.tallera.common.MiSecureMessagesApplication

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink
import okio.source

class ContentResolverUploadRequestBody(private val uri: Uri) : RequestBody() {
    private val contentResolver: ContentResolver = MiSecureMessagesApplication.appContext.contentResolver
    override fun contentType() = contentResolver.getType(uri)?.toMediaTypeOrNull()
    override fun writeTo(sink: BufferedSink) {
        // If the resolver returns no stream, nothing is written; both the stream and its source
        // are closed after copying.
        contentResolver.openInputStream(uri).use { stream -> stream?.source()?.use { sink.writeAll(it) } }
    }
}
