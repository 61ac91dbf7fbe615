/*
 * Collects attachments picked from the device or captured by the camera into the shared
 * attachmentsList and holds them to the account's size limit from loginResult. Both add paths
 * build a NewMsmAttachment with a thumbnail, then checkPhotoAndAddAttachment may shrink a photo
 * before tryAddAttachmentToList checks the running total and appends it. Photos skip the per-file
 * limit because shrinkPhotoIfNeeded can recompress them into a temp JPEG and swap in the new uri
 * and size. Size rejections go through the snackbar callback, while other early returns add
 * nothing and show nothing.
 */
package com.tallera.secure70.controllers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.net.toUri
import androidx.exifinterface.media.ExifInterface

import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.enums.FileTypes
import com.tallera.secure70.models.MsmAttachment
import com.tallera.secure70.models.NewMsmAttachment
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.utils.FileHelper
import com.tallera.secure70.utils.makeTempAttachmentFile

import java.io.ByteArrayOutputStream
import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow

interface AddAttachmentListController {

    val loginResult: MutableStateFlow<LoginResult>
    val attachmentsList: SnapshotStateList<MsmAttachment>

    /**
     * Each of these getters reads loginResult.value on every access, so they follow the latest
     * configuration rather than a value captured earlier.
     */
    val attachmentsEnabled: Boolean get() {
        return loginResult.value.configuration.attachments
    }

    val galleryAccessEnabled: Boolean get() {
        return loginResult.value.configuration.allowContactAccessGallery
    }
    //todo: determine if this type of attachment is enabled? i.e. image, etc

    val attachmentMaxMb: Int get() {
        return loginResult.value.configuration.attachmentSize
    }

    fun removeAttachment(attachment: MsmAttachment){
        attachmentsList.remove(attachment)
    }

    /**
     * Returns silently, with no snackbar, if the type, size or name cannot be read from the uri.
     */
    fun addAttachmentFromDevice(uri: Uri, showAttachmentsTooLargeSnackbar: (String) -> Unit){
        val fileType = FileHelper.getFileType(uri)?:return
        val fileSize = FileHelper.getFileSize(uri) ?: return
        // Integer division rounds down, so with a 5 MB limit a 5.9 MB video passes here (5 > 5 is
        // false) and is then rejected by the exact byte total in tryAddAttachmentToList.
        if (fileSize/(1024*1024) > attachmentMaxMb && fileType != FileTypes.PHOTO){
            showAttachmentsTooLargeSnackbar("Attachment(s) exceed max size")
            return
        }
        val fileName = FileHelper.getFileName(uri)?:return
        val thumbnail = when (fileType) {
            FileTypes.VIDEO -> FileHelper.getVideoThumbnail(uri)
            FileTypes.PHOTO -> FileHelper.getPhotoThumbnail(uri)
            // Only video and photo get thumbnails; because this when is an expression it must
            // cover every FileTypes value, so a new value will not compile until it is handled
            // here.
            FileTypes.AUDIO, FileTypes.PDF, FileTypes.UNDEFINED -> null
        }
        val newAttachment = NewMsmAttachment(
            attachmentId = 0,
            fileSizeKb = fileSize,
            fileType = fileType,
            thumbnail = thumbnail,
            name = fileName,
            uri = uri
        )
        checkPhotoAndAddAttachment(newAttachment, showAttachmentsTooLargeSnackbar)
    }

    fun addCapturedAttachment(tempFile: File, fileType: FileTypes, showAttachmentsTooLargeSnackbar: (String) -> Unit){
        val fileSize = tempFile.length()
        if (fileSize/(1024*1024) > attachmentMaxMb && fileType != FileTypes.PHOTO){
            showAttachmentsTooLargeSnackbar("Attachment(s) exceed max size")
            return
        }
        val fileName = tempFile.name
        val thumbnail = when (fileType) {
            FileTypes.VIDEO -> FileHelper.getVideoThumbnail(tempFile.toUri())
            FileTypes.PHOTO -> FileHelper.getPhotoThumbnail(tempFile.toUri())
            FileTypes.AUDIO, FileTypes.PDF, FileTypes.UNDEFINED -> null
        }
        // fileSizeKb takes tempFile.length(), a byte count, which matches the byte-based limit
        // used in tryAddAttachmentToList.
        val newAttachment = NewMsmAttachment(
            attachmentId = 0,
            fileSizeKb = fileSize,
            fileType = fileType,
            thumbnail = thumbnail,
            name = fileName,
            uri = tempFile.toUri(),
        )
        checkPhotoAndAddAttachment(newAttachment, showAttachmentsTooLargeSnackbar)
    }

    private fun checkPhotoAndAddAttachment(msmAttachment: MsmAttachment, showAttachmentsTooLargeSnackbar: (String) -> Unit){
        // Only a photo added to an empty list is shrunk; a photo added after other attachments
        // goes through unchanged and may be rejected by the total check.
        if (msmAttachment is NewMsmAttachment && msmAttachment.fileType == FileTypes.PHOTO && (attachmentsList.size == 0)){
            (msmAttachment).shrinkPhotoIfNeeded()
        }
        tryAddAttachmentToList(msmAttachment, showAttachmentsTooLargeSnackbar)
    }

    fun tryAddAttachmentToList(msmAttachment: MsmAttachment, showAttachmentsTooLargeSnackbar: (String) -> Unit){
        // The Long multiplier keeps attachmentMaxMb * 1048576 from overflowing Int for limits of
        // 2048 MB and above.
        val maxAllowed = attachmentMaxMb * (1024 * 1024L)
        var totalSize = 0L
        attachmentsList.forEach { existingAttachment ->
            totalSize += existingAttachment.fileSizeKb}
        // Sums every attachment already listed plus the new one; with a 10 MB limit, 6 MB listed
        // and 5 MB new gives 11 MB, so the new one is rejected.
        if (totalSize + msmAttachment.fileSizeKb > maxAllowed) {
            showAttachmentsTooLargeSnackbar("Attachment(s) exceed max size")
            return
        }

        attachmentsList.add(msmAttachment)
    }

    /**
     * Declared as an extension inside the controller so it can reassign the attachment's
     * fileSizeKb and uri while still reading attachmentMaxMb.
     */
    fun NewMsmAttachment.shrinkPhotoIfNeeded(){

        val maxAllowed = attachmentMaxMb * (1024 * 1024L)
        // A photo already within the same byte limit that tryAddAttachmentToList uses is kept
        // exactly as picked.
        if (this.fileSizeKb <= maxAllowed){
            return
        } else { // replace the photo attachment with a compressed copy
            val tempFile = makeTempAttachmentFile(FileTypes.PHOTO)
            val mcContext = MiSecureMessagesApplication.appContext

            // If the content resolver returns no stream, nothing inside runs and the attachment
            // keeps its original size and uri.
            mcContext.contentResolver.openInputStream(uri)?.use { inputStream ->
                val inputBytes = inputStream.readBytes()
                tempFile.writeBytes(inputBytes)

                // get original exif orientation, which is expected to be lost in compression process
                val exifInterface = ExifInterface(tempFile)
                val originalOrientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION)

                val bitmap = BitmapFactory.decodeFile(tempFile.path)
                tempFile.writeBytes(byteArrayOf())

                // The target is 200 bytes under the limit; with a 5 MB limit that is 5,242,680
                // bytes.
                val compressedBytes = compressBitmapToMax(
                    bitmap,
                    maxAllowed - 200 //  minus 200 bytes for extra cushion
                )
                tempFile.writeBytes(compressedBytes)

                // check new exif interface now, and rewrite original orientation
                val exifInterface2 = ExifInterface(tempFile)
                exifInterface2.setAttribute(ExifInterface.TAG_ORIENTATION, originalOrientation)
                exifInterface2.saveAttributes()

                // Size is re-read after saveAttributes so it includes the restored EXIF data;
                // tryAddAttachmentToList then checks this new value.
                fileSizeKb = tempFile.readBytes().size.toLong()
                uri = tempFile.toUri()
            }
        }
    }

    /**
     * Tries JPEG quality 95, 90 and so on down to 5, stopping at the first that gives fewer than
     * imageMaxBytes bytes; if none does, quality reaches 0 and the loop breaks.
     */
    private fun compressBitmapToMax(bitmap: Bitmap, imageMaxBytes: Long): ByteArray {
        val outputStream = ByteArrayOutputStream()
        var compressedQuality = 100 // Initial quality (100 to 0 scale)
        // Loop to compress bitmap until it's under the specified size
        var compressedSize =0L

        do {
            compressedQuality -= 5 // Decrease quality (you can adjust this step size as needed or make it an param)
            if (compressedQuality <= 1) {
                // we can't compress anymore
                break
            }
            bitmap
                .copy(Bitmap.Config.ARGB_8888, false)
                .compress(Bitmap.CompressFormat.JPEG, compressedQuality, outputStream)
            compressedSize = outputStream.toByteArray().size.toLong()
            // The reset clears each trial, so trials only measure size; the bytes kept come from
            // the final compress after the loop.
            outputStream.reset()
            Log.d("Compressed", "Quality: $compressedQuality - Size: $compressedSize")
        } while (compressedSize >= imageMaxBytes)

        // Re-encodes the original bitmap at the chosen quality into the emptied stream; after a
        // break at quality 0 the result may still exceed imageMaxBytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressedQuality, outputStream)
        return outputStream.toByteArray()
    }

}
