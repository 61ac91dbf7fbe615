/*
 * Shared send-message logic for view models: it holds the message priority and a one-slot
 * attachment list, and turns a picked device Uri or a captured temp file into a NewMsmAttachment
 * with its size, type and optional thumbnail. Both entry points reject oversized non-photo files
 * early, then call checkPhotoAndAddAttachment. That method recompresses an oversized photo before
 * tryAddAttachmentToList makes the final byte-level check and replaces whatever was attached.
 * Every size check scales attachmentMaxMb into bytes, so it must be set before attachments are
 * added.
 */
package com.tallera.secure68.screens.thread.content

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.net.toUri
import androidx.exifinterface.media.ExifInterface

import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.enums.FileTypes
import com.tallera.common.enums.Priority
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.compressBitmapToSize
import com.tallera.secure68.models.MsmAttachment
import com.tallera.secure68.models.NewMsmAttachment
import com.tallera.secure68.networking.responseClasses.QuickPhrase
import com.tallera.secure68.utils.FileHelper
import com.tallera.secure68.utils.makeTempAttachmentFile

import java.io.File

interface SendMessageViewModelParent {

  val canReplyMessage: Boolean
  var attachmentMaxMb: Int
  val quickPhrases: List<QuickPhrase>
  var attachmentsList: SnapshotStateList<MsmAttachment>
  val attachmentsEnabled: Boolean
  val newMessagePriority: MutableState<Priority>
  val dialogState: MsmDialogState
  val galleryAccessEnabled: Boolean

  fun isHighPriority() = newMessagePriority.value == Priority.High

  /**
   * Only Normal becomes High; any other value, High included, goes back to Normal.
   */
  fun togglePriority() {
    if (newMessagePriority.value == Priority.Normal) {
      newMessagePriority.value = Priority.High
    } else {
      newMessagePriority.value = Priority.Normal
    }
  }

  fun removeAttachment(attachment: MsmAttachment) {
    attachmentsList.remove(attachment)
  }

  fun addAttachmentFromDevice(
    uri: Uri,
    showAttachmentsTooLargeSnackbar: (msg: String) -> Unit
  ) {
    // If the type, size or name cannot be read, the attachment is dropped silently and no snackbar
    // is shown.
    FileHelper.getFileType(uri)?.let { fileType ->
      val fileSize = FileHelper.getFileSize(uri) ?: return@addAttachmentFromDevice
      // Integer division floors to whole MiB. For example, 6,186,598 bytes / 1,048,576 = 5, so
      // with a 5 MB limit this check passes, and the exact check in tryAddAttachmentToList
      // (6,186,598 > 5,242,880) is what rejects the file.
      if (fileSize / (1_024 * 1_024) > attachmentMaxMb) {
        // currently video and audio files cannot be compressed: checking against size
        if (fileType != FileTypes.PHOTO) {
          showAttachmentsTooLargeSnackbar("Attachment(s) exceed max size")
          return@addAttachmentFromDevice
        }
      }
      val fileName = FileHelper.getFileName(uri) ?: return@addAttachmentFromDevice

      val bitmapImage: Bitmap? = when (fileType) {
        FileTypes.VIDEO -> FileHelper.getVideoThumbnail(uri)
        FileTypes.PHOTO -> FileHelper.getPhotoThumbnail(uri)
        FileTypes.AUDIO,
        FileTypes.PDF,
        FileTypes.UNDEFINED -> null
      }

      // When no thumbnail bitmap exists, base64Thumbnail is the empty string rather than null.
      val newAttachment = NewMsmAttachment(
        0,
        fileSize = fileSize,
        fileType = fileType,
        thumbnail = bitmapImage,
        name = fileName,
        base64Thumbnail = bitmapImage?.let { FileHelper.getThumbnailBytes(it) } ?: "",
        uri = uri
      )
      checkPhotoAndAddAttachment(
        newAttachment,
        showAttachmentsTooLargeSnackbar
      )
    }
  }

  fun addCapturedAttachment(
    tempFile: File,
    fileType: FileTypes,
    showAttachmentsTooLargeSnackbar: (msg: String) -> Unit
  ) {
    // File.length() returns 0 for a missing file, so such a file passes every size check.
    val fileSize = tempFile.length()
    if (fileSize / (1_024 * 1_024) > attachmentMaxMb &&
      fileType != FileTypes.PHOTO
    ) {
      // currently video and audio files cannot be compressed: checking against size
      showAttachmentsTooLargeSnackbar("Attachment(s) exceed max size")
      return
    }
    val fileName = tempFile.name
    val bitmapImage: Bitmap? = when (fileType) {
      FileTypes.VIDEO -> FileHelper.getVideoThumbnail(tempFile.toUri())
      FileTypes.PHOTO -> FileHelper.getPhotoThumbnail(tempFile.toUri())
      FileTypes.AUDIO,
      FileTypes.PDF,
      FileTypes.UNDEFINED -> null
    }
    val newAttachment = NewMsmAttachment(
      0,
      fileSize = fileSize,
      fileType = fileType,
      thumbnail = bitmapImage,
      name = fileName,
      base64Thumbnail = bitmapImage?.let { FileHelper.getThumbnailBytes(it) } ?: "",
      uri = tempFile.toUri()
    )
    checkPhotoAndAddAttachment(
      newAttachment,
      showAttachmentsTooLargeSnackbar
    )
  }

  private fun checkPhotoAndAddAttachment(
    msmAttachment: MsmAttachment,
    showAttachmentsTooLargeSnackbar: (msg: String) -> Unit,
  ) {
    // If photo, compress if too large.
    if (msmAttachment.fileType == FileTypes.PHOTO &&
      msmAttachment is NewMsmAttachment
    ) {
      // This replaces fileSize and uri on the attachment, so the check that follows sees the
      // compressed size.
      msmAttachment.shrinkPhotoIfNeeded()
    }
    tryAddAttachmentToList(msmAttachment, showAttachmentsTooLargeSnackbar)
  }

  fun tryAddAttachmentToList(
    msmAttachment: MsmAttachment,
    showAttachmentsTooLargeSnackbar: (msg: String) -> Unit,
  ) {
    // Multiplying by a Long makes the product Long, so large MB limits cannot overflow Int.
    val maxFullSize = attachmentMaxMb * (1_024 * 1_024).toLong()
    // Only the new attachment counts, because it replaces any attachment already listed, and it
    // must fit within the limit.
    val fullSize = msmAttachment.fileSize
    if (fullSize > maxFullSize) {
      showAttachmentsTooLargeSnackbar("Attachment(s) exceed max size")
    } else {
      attachmentsList.run {
        // Clearing first keeps at most one attachment in the list.
        clear() // Only allow 1 at a time on attached attachment
        add(msmAttachment)
      }
    }
  }

  /**
   * This only acts when the photo exceeds the limit. If the input stream cannot be opened, nothing
   * changes, and the oversized photo is then rejected by tryAddAttachmentToList.
   */
  fun NewMsmAttachment.shrinkPhotoIfNeeded() {
    val maxFullSize = attachmentMaxMb * (1_024 * 1_024).toLong()
    // update fileSize and uri
    if (fileSize > maxFullSize) {
      val file = makeTempAttachmentFile(FileTypes.PHOTO)
      MiSecureMessagesApplication.appContext.contentResolver.openInputStream(uri)
        ?.use { input ->
          // save camera image orientation before creating the Bitmap
          file.writeBytes(input.readBytes())
          // ExifInterface reads from the file, so the original bytes must be written there before
          // the orientation can be saved.
          val orientation = ExifInterface(file).getAttribute(ExifInterface.TAG_ORIENTATION)
          val bitmap = BitmapFactory.decodeFile(file.path)
          file.writeBytes(ByteArray(0)) // Clean the file
          // Don't send actual maxFullSize to account for uncertainty in compressing the bitmap.
          val bitmapData = compressBitmapToSize(bitmap, (maxFullSize) - 200)
          file.writeBytes(bitmapData)
          // update orientation
          val exifInterface = ExifInterface(file)
          // This copies the saved orientation onto the re-encoded file, so the photo keeps its
          // original rotation.
          exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, orientation)
          exifInterface.saveAttributes()
          // The size is read back from disk after saveAttributes, so it includes the rewritten
          // EXIF data.
          fileSize = file.readBytes().size.toLong()
          // From here on the attachment points at the compressed temp copy, not the original
          // source.
          uri = Uri.fromFile(file)
        }
    }
  }
}
