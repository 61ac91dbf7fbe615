/*
 * Supplies a thumbnail Bitmap for an attachment through a callback. It reads
 * AttachmentThumbnailCache first and otherwise queues a GetAttachmentThumbnail request. The
 * success handler decodes the base64 text in data.value into a Bitmap, hands it to the callback
 * and stores it in the cache under the attachment id, where a later setImage for that id can find
 * it.
 */
package com.tallera.secure67.repositories

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.tallera.common.models.Account
import com.tallera.secure67.caches.AttachmentThumbnailCache
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.requests.GetAttachmentThumbnail
import com.tallera.secure67.networking.responseClasses.GetAttachmentThumbnailResult
import com.tallera.secure67.networking.utils.MsmCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AttachmentThumbnailRepo(val account: Account, private val requestQueue: RequestQueue) {
    internal val imageCache: AttachmentThumbnailCache = AttachmentThumbnailCache(account.license)

    suspend fun setImage(attachmentId: Int, setThumbnail: (bm: Bitmap?) -> Unit) = withContext(Dispatchers.IO) {
        val image = imageCache.getImage(attachmentId)

        if(image != null) {
            setThumbnail(image)
        }
        else{
            // Unlike a cache hit, nothing is passed to setThumbnail here. It is only called from
            // the success callback.
            getAttachmentThumbnail(attachmentId, setThumbnail)
        }
    }

    private fun getAttachmentThumbnail(attachmentId: Int, setThumbnail: (bm: Bitmap?) -> Unit){
        // No loading is shown; the success callback caches the result through imageCache.putImage.
        GetAttachmentThumbnail(
                onSuccess = onAttachmentThumbnailSuccess(attachmentId, setThumbnail),
                onError = null,
                requestQueue = requestQueue,
                showLoading = false,
                license = account.license,
                attachmentId = attachmentId
        ).addToQueue()
    }

    /**
     * contactId receives the attachmentId the request was made for and is the key of the cache
     * entry.
     */
    private fun onAttachmentThumbnailSuccess(contactId: Int, setThumbnail: (bm: Bitmap?) -> Unit): MsmCallback.Success<GetAttachmentThumbnailResult>{
        return object : MsmCallback.Success<GetAttachmentThumbnailResult> {
            override fun onSuccess(unparsedData: GetAttachmentThumbnailResult) {
                if(unparsedData.data.value.isNotEmpty()){
                    // Base64.decode throws IllegalArgumentException on malformed text, and
                    // decodeByteArray returns null when the bytes are not a decodable image.
                    val decodedString: ByteArray = Base64.decode(unparsedData.data.value.toByteArray(), Base64.DEFAULT)
                    val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)

                    setThumbnail(decodedByte)

                    imageCache.putImage(contactId, decodedByte)
                }
                else{
                    setThumbnail(null)
                }
            }
        }
    }
}
