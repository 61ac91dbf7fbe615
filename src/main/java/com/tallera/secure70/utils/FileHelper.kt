/*
 * Attachment helpers that read a URI's type, size, name and a 200 by 200 thumbnail. Each helper
 * branches on whether the URI uses the content scheme, which is asked through the app-wide
 * ContentResolver, or is treated as a file path. The thumbnail helpers also branch on whether the
 * device runs Android 10 or newer. launchFileViewer waits for the caller's setFile to deliver a
 * local file, then opens it in an external viewer or shows an error dialog.
 */
package com.tallera.secure70.utils

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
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
import com.tallera.secure70.models.ForwardMsmAttachmentData
import java.io.File

object FileHelper {

    /**
     * Classifies a URI by MIME type, ignoring case. A file URI ending in Clip.MP4 gives extension
     * mp4, type video/mp4 and so VIDEO, while text/plain or an unknown type gives null.
     */
    fun getFileType(uri: Uri): FileTypes? {

        var type: String? = null

        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            type = MiSecureMessagesApplication.appContext.contentResolver.getType(uri)
        } else {
            type =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase())
        }

        if (type.isNullOrEmpty()) return null

        return when {
            type.startsWith("image/", true) -> FileTypes.PHOTO
            type.startsWith("video/", true) -> FileTypes.VIDEO
            type.equals("application/pdf", true) -> FileTypes.PDF
            type.startsWith("audio/", true) -> FileTypes.AUDIO
            else -> null
        }
    }

    /**
     * A content URI reports the stat size of a read-only descriptor, which can be -1 when the
     * descriptor is not a plain file, and an exception from opening it reaches the caller. Other
     * URIs use File.length on their path, which is 0 for a missing file, and give null when the
     * URI has no path.
     */
    fun getFileSize(uri: Uri): Long? {

        return if (uri.scheme != null && uri.scheme == ContentResolver.SCHEME_CONTENT) {
            val fd: ParcelFileDescriptor? =
                MiSecureMessagesApplication.appContext.contentResolver.openFileDescriptor(uri, "r")
            val fileSize: Long? = fd?.statSize
            fd?.close()
            fileSize
        } else {
            uri.path?.let {
                File(it).length()
            }
        }
    }

    /**
     * For content URIs this reads the DISPLAY_NAME column of the first row and returns null when
     * the query gives no cursor, no row or no such column. Other URIs use their last path segment.
     */
    fun getFileName(uri: Uri): String? {
        if (uri.scheme != null && uri.scheme == ContentResolver.SCHEME_CONTENT) {
            val contentResolver = MiSecureMessagesApplication.appContext.contentResolver
            val cursor = contentResolver.query(uri, null, null, null, null) ?: return null
            return cursor.use {
                val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (it.moveToFirst() && index >= 0) it.getString(index) else null
            }
        }

        return uri.lastPathSegment
    }

    /**
     * A content URI takes a frame from MediaMetadataRetriever, and any failure there is swallowed
     * and leaves the frame null. A path uses the ThumbnailUtils call that matches the running
     * Android version.
     */
    fun getVideoThumbnail(uri: Uri): Bitmap? {

        var thumb: Bitmap? = null
        if (uri.scheme != null && uri.scheme == ContentResolver.SCHEME_CONTENT) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(MiSecureMessagesApplication.appContext, uri)
                thumb = retriever.frameAtTime
            } catch (_: java.lang.Exception) {
            } finally {
                // Released in finally so the retriever is freed whether or not a frame was read.
                retriever.release()
            }
        } else {
            thumb = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri.path?.let {
                    ThumbnailUtils.createVideoThumbnail(File(it), Size(200, 200), null)
                }
            } else {
                uri.path?.let {
                    @Suppress("DEPRECATION")
                    ThumbnailUtils.createVideoThumbnail(
                        it,
                        MediaStore.Images.Thumbnails.MINI_KIND
                    )
                }
            }
        }
        // Every branch passes through extractThumbnail, so the result is scaled and center-cropped
        // to 200 by 200 even when the older MINI_KIND call returns a different size.
        return ThumbnailUtils.extractThumbnail(thumb, 200, 200)
    }

    /**
     * Android 10 and newer ask the platform for a 200 by 200 thumbnail. Older versions decode the
     * whole image first and then scale and crop it, which needs more memory for large photos.
     */
    fun getPhotoThumbnail(uri: Uri): Bitmap? {

        return if (uri.scheme != null && uri.scheme == ContentResolver.SCHEME_CONTENT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MiSecureMessagesApplication.appContext.contentResolver.loadThumbnail(
                    uri, Size(200, 200), null
                )
            } else {
                ThumbnailUtils.extractThumbnail(
                    MiSecureMessagesApplication.appContext.contentResolver.openInputStream(
                        uri
                    )?.use { BitmapFactory.decodeStream(it) }, 200, 200
                )
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri.path?.let {
                    ThumbnailUtils.createImageThumbnail(
                        File(it),
                        Size(200, 200),
                        null
                    )
                }
            } else {
                ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(uri.path), 200, 200)
            }
        }
    }

    /**
     * Asks setFile for the attachment's local file. Once onCompleted delivers it, an ACTION_VIEW
     * intent is built for that file; a null file ends the flow with no dialog.
     */
    fun ForwardMsmAttachmentData.launchFileViewer(
        intentLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
        setFile: (attachmentId: Int, attachName: String, attachSize: Long, onCompleted: (file: File?) -> Unit) -> Unit,
        dialogState: MsmDialogState,
        setIntentTimestamp: () -> Unit
    ) {

        setFile(
            this.attachmentId,
            this.name,
            this.fileSize,
            { fileToSave ->

                if (fileToSave != null) {

                    val intent = Intent(Intent.ACTION_VIEW)
                    val fileUri = getFileProviderUri(fileToSave)
                    var mimeType = getMimeType(fileToSave.name)

                    // The MIME type comes only from the file name's extension, so a name without a
                    // known extension stops here with an error dialog.
                    if (mimeType.isNullOrEmpty()) {
                        dialogState.setDialog(
                            "ERROR",
                            "Cannot determine file type",
                            null,
                            DialogButton(
                                "Ok",
                                onClick = {
                                    dialogState.dismiss()
                                }
                            )
                        )
                        // Returns from the onCompleted lambda only, so no intent is launched.
                        return@setFile
                    } else {
                        if (mimeType.startsWith("video")) mimeType = "video/*"
                        if (mimeType.startsWith("image")) mimeType = "image/*"
                    }

                    intent.setDataAndType(fileUri, mimeType)
                    grantUriPermission(intent, fileUri)
                    // Assigning flags replaces any flags the intent already had, leaving only the
                    // read and write URI grants.
                    @Suppress("DEPRECATION") intent.flags =
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    // Launches only when a viewer exists. Otherwise the dialog names the extension
                    // taken from the attachment name, so Report.PDF shows .pdf.
                    if (deviceHasViewer(intent))
                        intentLauncher.launchWithTimestamp(intent, setIntentTimestamp)
                    else {
                        dialogState.setDialog(
                            "ERROR",
                            "Cannot find app to open file with extension .${
                                MimeTypeMap.getFileExtensionFromUrl(this.name).lowercase()
                            }",
                            null,
                            DialogButton(
                                "Ok",
                                onClick = {
                                    dialogState.dismiss()
                                }
                            )
                        )
                    }
                }
            }
        )
    }
}
