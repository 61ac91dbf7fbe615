/*
 * Supplies a contact's picture as a Bitmap to a callback. It uses a per-customer cache when it
 * can, and otherwise queues a GetContactPicture request. On a cache miss, the success handler
 * decodes the Base64 payload, passes the bitmap to the callback, and then caches it under the same
 * contact id and picture version.
 */
package com.tallera.secure68.repositories

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.secure68.caches.ContactImageCache
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.requests.GetContactPicture
import com.tallera.secure68.networking.responseClasses.GetContactPictureResult
import com.tallera.secure68.networking.utils.MsmCallback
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
    /**
     * The cache is scoped to the account's customer number, and every read and write passes both
     * contactId and pictureVersion.
     */
    private val imageCache = ContactImageCache(account.customerNumber)

    suspend fun setImage(
        hasPicture: Boolean,
        contactId: Int,
        pictureVersion: Int,
        function: (Bitmap?) -> Unit
    ): Job = CoroutineScope(coroutineContext).run {
        // The launched job is a child of the caller's context. Cancelling the caller or the
        // returned Job during the one-second delay therefore stops the request from being queued.
        // Once the request is queued, its callbacks no longer depend on this job.
        launch(Dispatchers.IO) {
            // When there is no picture, null is reported at once without touching the cache or the
            // network.
            if (!hasPicture) function(null)
            else {
                val image = imageCache.getImage(contactId, pictureVersion)
                if (image != null) function(image)
                else {
                    delay(1000)
                    getContactPictureRequest(contactId, pictureVersion, function)
                }
            }
        }
    }

    private fun getContactPictureRequest(
        contactId: Int,
        pictureVersion: Int,
        function: (Bitmap?) -> Unit
    ) {
        GetContactPicture(
            onSuccess = onPictureSuccess(contactId, pictureVersion, function),
            onError = onPictureError(function),
            requestQueue = requestQueue,
            showLoading = false,
            license = account.license,
            contactId = contactId,
            0
        ).addToQueue()
    }

    private fun onPictureSuccess(
        contactId: Int,
        pictureVersion: Int,
        function: (Bitmap?) -> Unit
    ) = object : MsmCallback.Success<GetContactPictureResult> {
        override fun onSuccess(result: GetContactPictureResult) {
            // An empty value is treated like no picture: it is reported as null and nothing is
            // cached.
            if (result.data.value.isNotEmpty()) {
                val decodedString: ByteArray = Base64.decode(result.data.value.toByteArray(), Base64.DEFAULT)
                val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                function(decodedByte)
                // The cache is written only after the callback has already received the bitmap.
                imageCache.putImage(contactId, pictureVersion, decodedByte)
            }
            else function(null)
        }
    }

    private fun onPictureError(function: (Bitmap?) -> Unit) = object : MsmCallback.MsmError {
        override fun resultCodeError(code: ResultCodes): Boolean {
            // Only NoContact is handled here, by reporting null and returning true. Any other code
            // returns false, and this handler leaves the callback uncalled.
            if (code == ResultCodes.NoContact) {
                function(null)
                return true
            }
            return false
        }
    }
}
