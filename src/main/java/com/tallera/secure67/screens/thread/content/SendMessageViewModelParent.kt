/*
 * Holds the send-message state a view model shares with its screen: a pending attachment list, a
 * priority toggle and the path from a picked Uri or a captured temp file to a listed attachment.
 * Both entry points read the type and size, reject oversized non-photos through the snackbar
 * callback, build a thumbnail and a NewMsmAttachment, then call checkPhotoAndAddAttachment. That
 * step recompresses oversized photos before tryAddAttachmentToList applies the byte limit and
 * replaces the list contents. Every limit derives from attachmentMaxMb, which implementers supply.
 */
package com.tallera.secure67.screens.thread.content

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.exifinterface.media.ExifInterface
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.enums.FileTypes
import com.tallera.common.enums.Priority
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.compressBitmapToSize
import com.tallera.secure67.models.MsmAttachment
import com.tallera.secure67.models.NewMsmAttachment
import com.tallera.secure67.networking.responseClasses.QuickPhrase
import com.tallera.secure67.utils.FileHelper
import com.tallera.secure67.utils.makeTempAttachmentFile
import java.io.File

/**
 * Bytes in one MB (1024 * 1024); sizes are divided by it with integer division.
 */
private const val ONE_MB = 1048576L
private const val ERROR_MESSAGE_FILES_TOO_BIG = "Attachment(s) exceed max size"

interface SendMessageViewModelParent {

    var attachmentsList: SnapshotStateList<MsmAttachment>
    val attachmentsEnabled: Boolean
    val canReplyMessage: Boolean
    val dialogState: MsmDialogState
    val quickPhrases: List<QuickPhrase>

    /**
     * Limit in whole MB; multiplying this Int by the Long ONE_MB yields a Long byte limit, so it
     * does not overflow Int.
     */
    var attachmentMaxMb: Int
    val newMessagePriority: MutableState<Priority>

    fun isHighPriority(): Boolean {
        return newMessagePriority.value == Priority.High
    }

    fun togglePriority() {
        // Only Normal flips to High; any other value, High included, becomes Normal.
        newMessagePriority.value = if (newMessagePriority.value == Priority.Normal)
            Priority.High
        else Priority.Normal
    }

    fun removeAttachment(attachment: MsmAttachment) {
        attachmentsList.remove(attachment)
    }

    fun addAttachmentFromDevice(uri: Uri, showAttachmentsTooLargeSnackbar: (String) -> Unit) {
        // When the type or size can't be read, this returns without calling the snackbar callback.
        val attachmentType = FileHelper.getFileType(uri) ?: return
        val attachmentSizeBytes = FileHelper.getFileSize(uri) ?: return

        // Truncates: 6,186,598 bytes gives 5, so with a limit of 5 it passes here, but
        // tryAddAttachmentToList compares bytes (limit 5,242,880) and rejects it.
        val attachmentSizeMb = attachmentSizeBytes / (ONE_MB)

        // Photos skip this check because an oversized photo can still be recompressed below the
        // limit.
        if (attachmentSizeMb > attachmentMaxMb && attachmentType != FileTypes.PHOTO) {
            showAttachmentsTooLargeSnackbar(ERROR_MESSAGE_FILES_TOO_BIG)
            return
        }

        val attachmentName = FileHelper.getFileName(uri) ?: return

        val attachmentThumbnail: Bitmap? = when (attachmentType) {
            FileTypes.AUDIO -> null
            FileTypes.PHOTO -> FileHelper.getPhotoThumbnail(uri)
            FileTypes.PDF -> null
            FileTypes.VIDEO -> FileHelper.getVideoThumbnail(uri)
            FileTypes.UNDEFINED -> null
        }

        // With no thumbnail, as for audio, PDF and undefined types, the thumbnail value is empty
        // rather than null.
        val attachmentBase64Thumbnail = attachmentThumbnail?.let {
            FileHelper.getThumbnailBytes(it)
        }.orEmpty()

        val newAttachment = NewMsmAttachment(
            0,
            attachmentSizeBytes,
            attachmentType,
            attachmentThumbnail,
            attachmentName,
            attachmentBase64Thumbnail,
            uri
        )

        checkPhotoAndAddAttachment(newAttachment, showAttachmentsTooLargeSnackbar)
    }

    fun addCapturedAttachment(tempFile: File, fileType: FileTypes, showAttachmentsTooLargeSnackbar: (String) -> Unit) {
        // File.length returns 0 for a missing file, so a missing file passes the size checks.
        val sizeBytes = tempFile.length()
        val sizeMb = sizeBytes / (ONE_MB)
        if (sizeMb > attachmentMaxMb && fileType != FileTypes.PHOTO) {
            showAttachmentsTooLargeSnackbar(ERROR_MESSAGE_FILES_TOO_BIG)
            return
        }

        val attachmentName = tempFile.name
        val attachmentType = fileType

        val attachmentThumbnail: Bitmap? = when (attachmentType) {
            FileTypes.AUDIO -> null
            FileTypes.PHOTO -> {
                val uri = Uri.fromFile(tempFile)
                FileHelper.getPhotoThumbnail(uri)
            }
            FileTypes.PDF -> null
            FileTypes.VIDEO -> {
                val uri = Uri.fromFile(tempFile)
                FileHelper.getVideoThumbnail(uri)
            }
            FileTypes.UNDEFINED -> null
        }

        val attachmentBase64Thumbnail = attachmentThumbnail?.let {
            FileHelper.getThumbnailBytes(it)
        }.orEmpty()

        val uri = Uri.fromFile(tempFile)

        val attachment = NewMsmAttachment(
            0,
            sizeBytes,
            attachmentType,
            attachmentThumbnail,
            attachmentName,
            attachmentBase64Thumbnail,
            uri
        )

        checkPhotoAndAddAttachment(attachment, showAttachmentsTooLargeSnackbar)
    }

    private fun checkPhotoAndAddAttachment(newAttachment: MsmAttachment, showAttachmentsTooLargeSnackbar: (String) -> Unit) {
        // A photo is shrunk when too large, as it replaces any attachment already listed.
        if (newAttachment.fileType == FileTypes.PHOTO
            && newAttachment is NewMsmAttachment) {
            newAttachment.shrinkPhotoIfNeeded()
        }
        tryAddAttachmentToList(newAttachment, showAttachmentsTooLargeSnackbar)
    }

    // Recompresses a photo larger than the attachment limit into a temp file, keeping its EXIF orientation
    fun NewMsmAttachment.shrinkPhotoIfNeeded() {
        // With a limit of 5 MB, the threshold is 5,242,880 bytes; an attachment at exactly the
        // threshold is left as is.
        val shouldShrink = this.fileSize > attachmentMaxMb * ONE_MB
        if (shouldShrink) {
            val tempFile = makeTempAttachmentFile(FileTypes.PHOTO)
            val context = MiSecureMessagesApplication.appContext
            // If no stream opens, the attachment keeps its size and Uri, and an oversized photo is
            // then rejected by tryAddAttachmentToList.
            context.contentResolver.openInputStream(this.uri)?.use { stream ->
                val byteArray = stream.readBytes()
                tempFile.writeBytes(byteArray)

                // Orientation is read from the original bytes first, because the decoded bitmap
                // and its recompressed bytes carry no EXIF.
                val oldOrientation = ExifInterface(tempFile).getAttribute(ExifInterface.TAG_ORIENTATION)
                val oldBitmap = BitmapFactory.decodeFile(tempFile.path)

                // This rewrites the file on disk
                tempFile.writeBytes(ByteArray(0))

                // The target is 200 bytes below the byte limit; for 5 MB that is 5,242,680 bytes.
                val smallBitmapBytes = compressBitmapToSize(oldBitmap, attachmentMaxMb * ONE_MB - 200)

                tempFile.writeBytes(smallBitmapBytes)

                // Saving the orientation alters the file, which is why its size is measured only
                // afterwards.
                val exif = ExifInterface(tempFile)
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, oldOrientation)
                exif.saveAttributes()

                // The size is re-read from disk so the later limit check sees the final file, EXIF
                // included.
                this.fileSize = tempFile.readBytes().size.toLong()
                // The attachment now points at the compressed temp copy rather than the source
                // Uri.
                this.uri = Uri.fromFile(tempFile)
            }
        }
    }

    fun tryAddAttachmentToList(msmAttachment: MsmAttachment, showAttachmentsTooLargeSnackbar: (String) -> Unit) {
        // Only the new attachment counts, because a successful add replaces any listed one.
        if (msmAttachment.fileSize > attachmentMaxMb * ONE_MB) {
            showAttachmentsTooLargeSnackbar(ERROR_MESSAGE_FILES_TOO_BIG)
        } else {
            // immediate replacement of existing attachments
            attachmentsList.apply {
                // Clearing before adding keeps the list to at most one attachment.
                clear()
                add(msmAttachment)
            }
        }
    }

}
