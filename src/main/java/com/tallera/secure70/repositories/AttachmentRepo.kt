/*
 * Fetches and uploads message attachments and their thumbnails for one account, checking local
 * caches before queuing network calls through the shared request queue. A read that finds its item
 * in the cache hands it straight to the caller's callback. A miss queues a request and reports
 * null right away, and the success callback later stores the result and reports it again. If
 * saving a downloaded file fails, a dialog offers a retry with the same response body. Uploads
 * build a request body from a content or file URI, or from a PNG-compressed thumbnail bitmap, and
 * only log success.
 */
package com.tallera.secure70.repositories

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.NetworkOnMainThreadException
import android.util.Log
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.caches.AttachmentCache
import com.tallera.secure70.caches.AttachmentThumbnailCache
import com.tallera.secure70.models.NewMsmAttachment
import com.tallera.secure70.networking.base.RequestQueue
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.services.AttachmentService
import com.tallera.secure70.networking.utils.ContentResolverUploadRequestBody
import com.tallera.secure70.networking.utils.MsmCallback
import com.tallera.secure70.utils.timeoutFromKb
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

class AttachmentRepo(
    val account: Account,
    private val requestQueue: RequestQueue
) {

    /**
     * Both caches are constructed from the account's license; the lookups below then key entries
     * only by message id, attachment id and, for files, the file name.
     */
    private val attachmentCache = AttachmentCache(account.license)
    private val thumbnailCache = AttachmentThumbnailCache(account.license)

    /*
    ------   FETCH AN ATTACHMENT & THUMBNAIL -----
     */

    // returns the cached file, otherwise requests it and reports null for now
    fun getFile(
        attachmentId: Int,
        fileName: String,
        messageId: Int,
        fileSize: Long,
        setFileState: (File?) -> Unit,
        dialogState: MsmDialogState,
    ) {
        // On a miss the download is queued before null is reported, so callers should expect null
        // first and then the file once the download is saved.
        attachmentCache.getAttachmentFile(fileName, messageId, attachmentId).let {
            if (it != null) setFileState(it)
            else {
                getFileAttachment(attachmentId, fileName, messageId, fileSize, setFileState, dialogState)
                setFileState(null)
            }
        }
    }

    private fun getFileAttachment(
        attachmentId: Int,
        fileName: String,
        messageId: Int,
        fileSize: Long,
        setFileState: (File?) -> Unit,
        dialogState: MsmDialogState,
    ) {

        // start the web request
        val attachment = service.getAttachment(messageId, attachmentId)
        // The queue timeout is computed from the reported file size rather than fixed, so the
        // caller's fileSize must be a real estimate of the download.
        val timeout = timeoutFromKb(fileSize)

        // File downloads show the loading indicator, unlike thumbnail downloads further down,
        // which pass showLoading = false.
        requestQueue.addToQueue(
            getFileSuccess(attachmentId, fileName, messageId, setFileState, dialogState),
            getAttachmentError(dialogState),
            attachment,
            showLoading = true,
            timeout = timeout
        )
    }

    private fun getAttachmentError(dialogState: MsmDialogState) : MsmCallback.MsmError {
        return object : MsmCallback.MsmError {
            /**
             * Only UploadNotComplete is treated as handled here, after showing a dialog whose Ok
             * button just dismisses it; every other code returns false and is not handled by this
             * callback.
             */
            override fun resultCodeError(it: ResultCodes): Boolean {
                if (it == ResultCodes.UploadNotComplete) {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok", false) {
                            dialogState.dismiss()
                        }
                    )
                    return true
                }
                return false
            }
        }
    }
    /**
     * The Retry button re-runs the save step on the responseBody already received, so no new
     * network request is made.
     */
    private fun showRetryAttachmentDialog(
        attachmentId: Int,
        fileName: String,
        messageId: Int,
        setFileState: (File?) -> Unit,
        dialogState: MsmDialogState,
        responseBody: ResponseBody
    ) {
        dialogState.setDialog(
            "Network Error",
            "An error occurred while retrieving attachment",
            DialogButton("Cancel", false) {
                dialogState.dismiss()
            },
            DialogButton("Retry", false) {
                dialogState.dismiss()
                getFileSuccess(attachmentId, fileName, messageId, setFileState, dialogState)
                    .onSuccess(responseBody)
            },
        )
    }

    /**
     * Any exception while creating the cache file, reading the body or writing the bytes goes to
     * the retry dialog; in that case setFileState is not called again, so the caller keeps the
     * null it was given.
     */
    internal fun getFileSuccess(
        attachmentId: Int,
        fileName: String,
        messageId: Int,
        setFileState: (File?) -> Unit,
        dialogState: MsmDialogState
    ) = object : MsmCallback.Success<ResponseBody> {
        override fun onSuccess(responseBody: ResponseBody) {
            try {
                // save the attachment locally
                val file = attachmentCache.getNewFile(fileName, messageId, attachmentId)
                // The whole body is read into memory before writing, and use closes the stream
                // even if reading throws.
                val bytes = responseBody.byteStream().use {
                    it.readBytes()
                }
                file.writeBytes(bytes)
                setFileState(file)
            } catch (error: Exception) {
                error.printStackTrace()
                // show dialog attempting to fetch attachment
                showRetryAttachmentDialog(attachmentId, fileName, messageId, setFileState, dialogState, responseBody)
            }
        }
    }

    // returns the cached thumbnail, otherwise requests it and reports null for now
    fun getThumbnail(
        attachmentId: Int,
        messageId: Int,
        setThumbnail: (Bitmap?) -> Unit
    ) {
        // Same cache-first pattern as getFile: a miss queues the request and reports null, and the
        // success callback later reports the decoded bitmap.
        thumbnailCache.getImage(messageId, attachmentId).let {
            if (it != null) setThumbnail(it)
            else {
                getThumbnailRequest(attachmentId, messageId, setThumbnail)
                setThumbnail(null)
            }
        }
    }

    private fun getThumbnailRequest(
        attachmentId: Int,
        messageId: Int,
        setThumbnail: (Bitmap?) -> Unit
    ) {
        val attachment = service.getAttachmentThumbnail(messageId, attachmentId)
        // UploadNotComplete and NoRecord are reported as handled with no dialog, so a missing
        // thumbnail just leaves the caller with the earlier null.
        requestQueue.addToQueue(
            getThumbnailSuccess(messageId, attachmentId, setThumbnail),
            onError = object : MsmCallback.MsmError {
                override fun resultCodeError(it: ResultCodes): Boolean {
                    return it == ResultCodes.UploadNotComplete
                            || it == ResultCodes.NoRecord
                }
            },
            call = attachment, showLoading = false
        )
    }

    // parses the bitmap and caches it
    private fun getThumbnailSuccess(
        messageId: Int,
        attachmentId: Int,
        setThumbnail: (Bitmap?) -> Unit,
    ) =  object : MsmCallback.Success<ResponseBody> {
        override fun onSuccess(responseBody: ResponseBody) {
            try {
                // decodeStream returns null when the bytes are not a decodable image; the callback
                // then receives null and nothing is cached.
                val bitmap = responseBody.byteStream().use {
                    BitmapFactory.decodeStream(it)
                }
                setThumbnail(bitmap)
                bitmap?.let {
                    thumbnailCache.putImage(messageId, attachmentId, it)
                }
            } catch (e: NetworkOnMainThreadException) {
                e.printStackTrace()
            }
        }
    }


    /*
    ------- UPLOAD A NEW ATTACHMENT & THUMBNAIL -----
     */

    fun newAttachment(attachment: NewMsmAttachment, messageId: Int) {

        // Content URIs are streamed through a content resolver body; any other scheme is treated
        // as a file path, and a URI without a path gives a null body, so no upload is queued.
        val requestBody: RequestBody? = if (attachment.uri.scheme == "content") {
            ContentResolverUploadRequestBody(attachment.uri)
        } else {
            attachment.uri.path?.let { File(it).asRequestBody() }
        }

        if (requestBody != null) {
            val call = service.newAttachment(
                messageId,
                attachment.attachmentId,
                requestBody
            )
            // There is no error callback, and success is only logged, so the caller gets no result
            // from this upload.
            requestQueue.addToQueue(
                onSuccess = object : MsmCallback.Success<ResultCodeResult> {
                    override fun onSuccess(it: ResultCodeResult) {
                        Log.d("attachment", "success")
                    }
                },
                onError = null,
                call = call,
                showLoading = true,
                timeout = attachment.timeout
            )
        }

    }

    fun newAttachmentThumbnail(attachment: NewMsmAttachment, messageId: Int) {

        // If the attachment has no thumbnail, nothing is sent.
        attachment.thumbnail?.let { thumbnail ->

            val stream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val byteArray = stream.toByteArray()

            val requestBody = byteArray.toRequestBody()

            val call = service.newAttachmentThumbnail(
                messageId,
                attachment.attachmentId,
                requestBody
            )

            // No timeout is passed here, so this call uses the queue's default.
            requestQueue.addToQueue(
                onSuccess = object : MsmCallback.Success<ResultCodeResult> {
                    override fun onSuccess(it: ResultCodeResult) {
                        Log.d("thumbnail", "success")
                    }
                },
                onError = null,
                call = call,
                showLoading = true
            )
        }
    }

    /**
     * The service is created from the same request queue, and every fetch and upload method above
     * builds its call from it.
     */
    private val service = requestQueue.createService(AttachmentService::class.java)
}
