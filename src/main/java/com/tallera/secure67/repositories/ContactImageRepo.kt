/*
 * Fetches a contact's picture as a Bitmap for a caller-supplied callback, looking in a cache built
 * from the account's customer number first and otherwise requesting it through the request queue.
 * setImage launches a job on the IO dispatcher; on a cache miss it waits one second and queues a
 * GetContactPicture request. The success callback decodes the Base64 payload, hands the bitmap to
 * the caller and stores it under contact id and picture version. The callback gets null when the
 * contact has no picture, the payload is empty or the server answers NoContact.
 */
package com.tallera.secure67.repositories

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.secure67.caches.ContactImageCache
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.requests.GetContactPicture
import com.tallera.secure67.networking.responseClasses.GetContactPictureResult
import com.tallera.secure67.networking.utils.MsmCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

class ContactImageRepo(
    private val account: Account,
    private val requestQueue: RequestQueue
    ) {

    private val imageCache = ContactImageCache(account.customerNumber)

    suspend fun setImage(
        hasPicture: Boolean,
        contactId: Int,
        pictureVersion: Int,
        onImage: (image: Bitmap?) -> Unit
    ): Job {
        // The scope is built from the calling coroutine's context, so the launched job is a child
        // of the caller's Job, and cancelling the caller also cancels this lookup and its
        // one-second wait.
        return CoroutineScope(coroutineContext).run {
            launch(Dispatchers.IO) {
                // With no picture, the callback gets null at once and neither the cache nor the
                // network is touched.
                if (!hasPicture) {
                    onImage(null)
                    return@launch
                }

                // Null here means there is no entry for this contact id and picture version pair.
                val bitmap = imageCache.getImage(contactId, pictureVersion)
                if (bitmap != null) {
                    onImage(bitmap)
                } else {
                    // delay is cancellable, so a job cancelled during the wait never queues a
                    // request.
                    delay(1_000)
                    getContactPictureRequest(
                        contactId, pictureVersion, onImage
                    )
                }
            }

        }
    }

    private fun getContactPictureRequest(
        contactId: Int,
        pictureVersion: Int,
        onImage: (image: Bitmap?) -> Unit
    ) {
        // The call returns after queuing, so the launched job ends here and the image arrives only
        // through the two callbacks.
        GetContactPicture(
            onPictureSuccess(contactId, pictureVersion, onImage),
            onPictureError(onImage),
            requestQueue,
            false,
            license = account.license,
            contactId = contactId,
            0
        ).addToQueue()
    }

    private fun onPictureSuccess(
        contactId: Int, pictureVersion: Int, onImage: (image: Bitmap?) -> Unit
    ) = object : MsmCallback.Success<GetContactPictureResult> {
        override fun onSuccess(result: GetContactPictureResult) {
            // The payload is Base64 text; an empty string skips decoding and yields null.
            val pictureBase64byte = result.data.value.toByteArray()
            if (pictureBase64byte.isNotEmpty()) {
                val imageStringBase64 = Base64.decode(pictureBase64byte, Base64.DEFAULT)
                // decodeByteArray returns null for bytes that aren't a decodable image, and that
                // null is what onImage then receives.
                val bitmap = BitmapFactory.decodeByteArray(imageStringBase64, 0, imageStringBase64.size)

                onImage(bitmap)
                imageCache.putImage(contactId, pictureVersion, bitmap)
            } else {
                onImage(null)
            }
        }
    }

    private fun onPictureError(
        onImage: (image: Bitmap?) -> Unit
    ) = object : MsmCallback.MsmError {
        // Only NoContact is handled: the callback gets null and true is returned. Any other code
        // returns false without calling onImage.
        override fun resultCodeError(resultCode: ResultCodes): Boolean {
            if (resultCode == ResultCodes.NoContact) {
                onImage(null)
                return true
            }
            return false
        }

    }
}
