/*
 * Works out facts about a file given by a Uri: its kind, size and display name, and photo or video
 * thumbnails. It also opens a downloaded attachment in another app. Each query branches on the
 * scheme: "content" uris go through the application's ContentResolver, and any other uri is
 * treated as a file path. Thumbnails end up 200 by 200, and getThumbnailBytes turns one into
 * Base64 JPEG text. launchFileViewer hands control to setFile and builds the VIEW intent only in
 * its callback, so nothing is launched until the file is available.
 */
package com.tallera.secure68.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Base64
import android.util.Size
import android.webkit.MimeTypeMap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.composables.launchWithTimestamp
import com.tallera.common.enums.FileTypes
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.deviceHasViewer
import com.tallera.common.utils.getFileProviderUri
import com.tallera.common.utils.getMimeType
import com.tallera.common.utils.grantUriPermission
import com.tallera.secure68.networking.responseClasses.Attachment
import java.io.ByteArrayOutputStream
import java.io.File

object FileHelper {
    /**
     * Returns null when no mime type is found or it is none of photo, video, PDF or audio; for
     * example "image/png" gives PHOTO and "text/plain" gives null.
     */
    fun getFileType(uri: Uri): FileTypes? {
        val mimeType =
            if (uri.scheme == "content") {
                MiSecureMessagesApplication.appContext.contentResolver.getType(uri)
            } else {
                // For non-content uris the type is guessed from the extension, lowercased first so
                // "a.JPG" is looked up as "jpg".
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase()
                )
            }

        var result: FileTypes? = null

        if (!mimeType.isNullOrEmpty()) {
            result =
                if (mimeType.startsWith("image/", true)) {
                    FileTypes.PHOTO
                } else if (mimeType.startsWith("video/", true)) {
                    FileTypes.VIDEO
                } else if (mimeType.equals("application/pdf", true)) {
                    FileTypes.PDF
                } else if (mimeType.startsWith("audio/", true)) {
                    FileTypes.AUDIO
                } else {
                    null
                }
        }

        return result
    }

    /**
     * Null when the provider returns no descriptor or the path is null; for a file path,
     * File.length gives 0 when the file does not exist.
     */
    fun getFileSize(uri: Uri): Long? {
        var size: Long? = null
        if (uri.scheme != null && uri.scheme == "content") {
            val fileDescriptor =
                MiSecureMessagesApplication.appContext.contentResolver.openFileDescriptor(
                    uri,
                    "r"
                )
            // statSize is -1 when the descriptor does not refer to a file of known size.
            size = fileDescriptor?.statSize
            fileDescriptor?.close()
        } else {
            size = uri.path?.let { File(it).length() }
        }

        return size
    }

    /**
     * For content uris the DISPLAY_NAME of the first row is used, and null comes back when there
     * is no cursor, no row or no such column; otherwise the last path segment, e.g.
     * "/data/x/clip.mp4" gives "clip.mp4".
     */
    fun getFileName(uri: Uri): String? {
        var fileName: String? = null
        if (uri.scheme != null && uri.scheme == "content") {
            val cursor =
                MiSecureMessagesApplication.appContext.contentResolver.query(
                    uri,
                    null,
                    null,
                    null,
                    null
                )

            if (cursor == null) {
                return null
            }
            fileName = cursor.use {
                val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (it.moveToFirst() && index >= 0) it.getString(index) else null
            }
        } else {
            fileName = uri.lastPathSegment
        }

        return fileName
    }

    fun getVideoThumbnail(uri: Uri): Bitmap? {
        var thumbnail: Bitmap? = null

        if (uri.scheme != null && uri.scheme == "content") {
            // Content uris get a frame near the start of the video; file paths use the platform
            // thumbnail call that fits the Android version.
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(MiSecureMessagesApplication.appContext, uri)
                thumbnail = retriever.frameAtTime
            } catch (e: Exception) {
                // unreadable source: no thumbnail
            } finally {
                // Released in finally so the retriever is freed even when setDataSource throws.
                retriever.release()
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                thumbnail = uri.path?.let {
                    ThumbnailUtils.createVideoThumbnail(
                        File(it),
                        Size(200, 200),
                        null
                    )
                }
            } else {
                thumbnail = uri.path?.let {
                    ThumbnailUtils.createVideoThumbnail(
                        it,
                        MediaStore.Images.Thumbnails.MINI_KIND
                    )
                }
            }
        }

        // Every branch is cropped from the centre and scaled here to exactly 200 by 200, whatever
        // size the source gave.
        return ThumbnailUtils.extractThumbnail(thumbnail, 200, 200)
    }

    fun getPhotoThumbnail(uri: Uri): Bitmap? {
        var thumbnail: Bitmap? = null

        if (uri.scheme != null && uri.scheme == "content") {
            thumbnail =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MiSecureMessagesApplication.appContext.contentResolver.loadThumbnail(
                        uri,
                        Size(200, 200),
                        null
                    )
                } else {
                    // Below Android Q the whole image is decoded into memory first, then cropped
                    // to 200 by 200.
                    ThumbnailUtils.extractThumbnail(
                        MiSecureMessagesApplication.appContext.contentResolver.openInputStream(
                            uri
                        )?.use { BitmapFactory.decodeStream(it) },
                        200,
                        200
                    )
                }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                thumbnail = uri.path?.let {
                    ThumbnailUtils.createImageThumbnail(
                        File(it),
                        Size(200, 200),
                        null
                    )
                }
            } else {
                val bitmap = BitmapFactory.decodeFile(uri.path)
                thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 200, 200)
            }
        }

        return thumbnail
    }

    /**
     * JPEG at quality 100; Base64.DEFAULT breaks the text into lines of 76 characters.
     */
    fun getThumbnailBytes(bitmap: Bitmap): String {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)

        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
    }

    /**
     * setFile is given the attachment id and name and calls back with the local File, or null, in
     * which case nothing happens.
     */
    fun launchFileViewer(
        attachment: Attachment,
        intentLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
        setFile: (Int, String, (File?) -> Unit) -> Unit,
        dialogState: MsmDialogState,
        setIntentTimestamp: () -> Unit
    ) {
        setFile(
            attachment.attachId,
            attachment.name
        ) { file ->
            if (file != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                val uri = file.getFileProviderUri()
                val fileName = file.name
                var mimeType = getMimeType(fileName)
                if (mimeType?.isNotEmpty() == true) {
                    if (mimeType.startsWith("video", false)) {
                        mimeType = "video/*"
                    }
                    if (mimeType.startsWith("image", false)) {
                        mimeType = "image/*"
                    }
                } else {
                    // With no mime type for the file name the user gets an error dialog and no
                    // intent is built.
                    dialogState.setDialog(
                        "ERROR",
                        "Cannot determine file type",
                        null,
                        DialogButton("Ok") { dialogState.dismiss() }
                    )
                    return@setFile
                }
                intent.setDataAndType(uri, mimeType)
                grantUriPermission(intent, uri)
                // setFlags replaces any flags already on the intent, granting the receiving app
                // read and write access to the provider uri.
                intent.setFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )

                if (deviceHasViewer(intent)) {
                    intentLauncher.launchWithTimestamp(intent, setIntentTimestamp)
                } else {
                    // The extension shown comes from the attachment name, lowercased, e.g.
                    // "Report.XLSX" gives ".xlsx".
                    val ext =
                        MimeTypeMap.getFileExtensionFromUrl(attachment.name).lowercase()
                    dialogState.setDialog(
                        "ERROR",
                        "Cannot find app to open file with extension .$ext",
                        null,
                        DialogButton("Ok") { dialogState.dismiss() }
                    )
                }
            }
        }
    }
}
