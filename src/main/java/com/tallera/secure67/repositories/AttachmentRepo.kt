/*
 * Hands a caller an attachment File. It takes the file from the license-scoped AttachmentCache
 * when present, and otherwise queues a GetAttachment request whose result goes to the same
 * callback. Both suspend functions run their bodies on Dispatchers.IO, so a cached file reaches
 * the callback on an IO thread.
 */
package com.tallera.secure67.repositories

import com.tallera.common.models.Account
import com.tallera.secure67.caches.AttachmentCache
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.requests.GetAttachment
import com.tallera.secure67.networking.responseClasses.GetAttachmentResult
import com.tallera.secure67.networking.utils.MsmCallback

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AttachmentRepo(val account: Account, private val requestQueue: RequestQueue) {
    private val attachmentCache: AttachmentCache = AttachmentCache(account.license)

    suspend fun setFile(attachmentId: Int, fileName: String, setFileState: (file: File?) -> Unit) = withContext(Dispatchers.IO) {
        val file = attachmentCache.getAttachmentFile(fileName, attachmentId)

        if (file != null) {
            setFileState(file)
        }
        else {
            // The request is only queued here, and setFileState(null) follows at once. The fetched
            // file is delivered separately through getFileSuccess.
            getFileAttachment(attachmentId, fileName, setFileState)
            setFileState(null)
        }
    }

    private suspend fun getFileAttachment(attachmentId: Int, fileName: String, setFileState: (file: File?) -> Unit) = withContext(Dispatchers.IO) {
        GetAttachment(
                onSuccess = getFileSuccess(setFileState),
                onError = null,
                showLoading = true,
                license = account.license,
                attachmentId = attachmentId,
                fileName = fileName,
                requestQueue = requestQueue
        ).addToQueue()
    }

    private fun getFileSuccess(setFileState: (file: File?) -> Unit): MsmCallback.Success<GetAttachmentResult> {
        return object : MsmCallback.Success<GetAttachmentResult> {
            override fun onSuccess(unparsedData: GetAttachmentResult) {
                // Passes the result's data.value straight to the callback; nothing is cached at
                // this point.
                setFileState(unparsedData.data.value)
            }
        }
    }
}
