/*
 * Supplies attachment thumbnails as Bitmaps to a caller-supplied setter. Thumbnails come from an
 * AttachmentThumbnailCache scoped to the account license, or else from a queued
 * GetAttachmentThumbnail request. The success callback decodes the Base64 payload into a Bitmap
 * and hands it to the setter. It also stores the Bitmap in the cache, so later calls for the same
 * attachment id are served without a request.
 */
package com.tallera.secure68.repositories

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.tallera.common.models.Account
import com.tallera.secure68.caches.AttachmentThumbnailCache
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.requests.GetAttachmentThumbnail
import com.tallera.secure68.networking.responseClasses.GetAttachmentResult
import com.tallera.secure68.networking.utils.MsmCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AttachmentThumbnailRepo(
    val account: Account,
    private val requestQueue: RequestQueue
) {

    /**
     * Internal visibility lets other code in the same module reach this cache directly.
     */
    internal val imageCache = AttachmentThumbnailCache(account.license)

    suspend fun setImage(attachmentId: Int, setThumbnail: (Bitmap?) -> Unit) {
        withContext(Dispatchers.IO) {
            val image = imageCache.getImage(attachmentId)
            if (image != null) {
                setThumbnail(image)
            } else {
                // On a cache miss the setter is not called until the request succeeds. No error
                // callback is passed, so this class never calls the setter when the request fails.
                getAttachmentThumbnail(attachmentId, setThumbnail)
            }
        }
    }

    private fun getAttachmentThumbnail(attachmentId: Int, setImageState: (Bitmap?) -> Unit) {
        GetAttachmentThumbnail(
            onSuccess = onAttachmentThumbnailSuccess(attachmentId, setImageState),
            onError = null,
            showLoading = false,
            license = account.license,
            attachmentId = attachmentId,
            requestQueue = requestQueue
        ).addToQueue()
    }

    /**
     * contactId receives the attachment id passed in getAttachmentThumbnail, so the cache key
     * matches the id that setImage looks up.
     */
    private fun onAttachmentThumbnailSuccess(contactId: Int, setImageState: (Bitmap?) -> Unit) =
        object : MsmCallback.Success<GetAttachmentResult> {
            override fun onSuccess(result: GetAttachmentResult) {
                if (result.data.value.isNotEmpty()) {
                    // The payload is Base64 text: its bytes are Base64-decoded first, and the
                    // result is then decoded into a Bitmap.
                    val bytes = result.data.value.toByteArray()
                    val imageBytes = Base64.decode(bytes, Base64.DEFAULT)
                    val image =
                        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    setImageState(image)
                    imageCache.putImage(contactId, image)
                } else {
                    // An empty payload yields null and nothing is cached, so the next setImage
                    // call for this id sends a new request.
                    setImageState(null)
                }
            }
        }
}
