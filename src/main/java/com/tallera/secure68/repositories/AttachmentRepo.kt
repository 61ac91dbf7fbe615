/*
 * Supplies an attachment's file to a caller-supplied setter. It first looks the file up in an
 * AttachmentCache scoped to the account license. If the file is not cached, it queues a
 * GetAttachment request, and the request's success callback delivers the file later.
 */
package com.tallera.secure68.repositories

import com.tallera.common.models.Account
import com.tallera.secure68.caches.AttachmentCache
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.requests.GetAttachment
import com.tallera.secure68.networking.responseClasses.GetAttachmentResult3
import com.tallera.secure68.networking.utils.MsmCallback
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AttachmentRepo(
    val account: Account,
    private val requestQueue: RequestQueue
) {

    /**
     * Lookups in this cache use both the file name and the attachment id.
     */
    private val attachmentCache = AttachmentCache(account.license)

    suspend fun setFile(
        attachmentId: Int,
        fileName: String,
        setFileState: (File?) -> Unit
    ) {
        // The cache lookup and the request enqueueing both run on Dispatchers.IO, so on a cache
        // hit setFileState is called from that context.
        withContext(Dispatchers.IO) {
            val file = attachmentCache.getAttachmentFile(fileName = fileName, attachmentId = attachmentId)
            if (file != null) setFileState(file)
            else {
                getFileAttachment(
                    attachmentId,
                    fileName,
                    setFileState
                )
                // This runs right after the request is queued, so callers see null first and get
                // the file only when the success callback fires. No error callback is passed, so
                // nothing here updates the state if the request fails.
                setFileState(null)
            }
        }
    }

    private suspend fun getFileAttachment(
        attachmentId: Int,
        fileName: String,
        setFileState: (File?) -> Unit
    ) {
        withContext(Dispatchers.IO) {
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
    }

    /**
     * Wraps the setter in an MsmCallback.Success that forwards result.data.value unchanged.
     */
    private fun getFileSuccess(setFileState: (File?) -> Unit) = object :
            MsmCallback.Success<GetAttachmentResult3> {

        override fun onSuccess(result: GetAttachmentResult3) {
            setFileState(result.data.value)
        }
    }
}
