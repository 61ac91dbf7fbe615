/*
 * Supplies a contact's picture to a callback, first from a cache for this account's customer
 * number keyed by contact id and picture hash, otherwise by downloading it through the request
 * queue. setImage moves to the IO dispatcher and checks the cache. On a miss it waits, then
 * getContactPictureRequest queues the download. The success handler decodes the body, passes the
 * bitmap to the callback and caches non-null results so later calls hit the cache. The callback
 * gets null when the contact has no picture or the request reports a result code error.
 */
package com.tallera.secure70.repositories

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.NetworkOnMainThreadException
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.secure70.caches.ContactImageCache
import com.tallera.secure70.models.ContactPictureData
import com.tallera.secure70.networking.base.RequestQueue
import com.tallera.secure70.networking.services.RecipientsService
import com.tallera.secure70.networking.utils.MsmCallback.MsmError
import com.tallera.secure70.networking.utils.MsmCallback.Success
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

class ContactImageRepo(
    account: Account,
    private val requestQueue: RequestQueue
) {

    /**
     * Internal rather than private, so other code in the module can read or fill the same cache.
     */
    internal val imageCache = ContactImageCache(account.customerNumber)

    private val recipientsService = requestQueue.createService(RecipientsService::class.java)

    suspend fun setImage(contactPictureData: ContactPictureData, function: (Bitmap?) -> Unit){
        withContext(Dispatchers.IO) {
            // Without a picture, the callback gets null at once and neither the cache nor the
            // network is touched.
            if (!contactPictureData.hasPicture) function.invoke(null)
            else imageCache.getImage(
                contactPictureData.contactId,
                contactPictureData.pictureHash.orEmpty()
            ).let {
                // A cache hit for this id and hash finishes the call here, still on the IO
                // dispatcher.
                if (it != null) function.invoke(it)
                else {
                    // A miss suspends for 1000 ms before queuing the download, so the callback
                    // then runs later from the queue's success or error handler, not inside this
                    // block.
                    delay(1000)
                    getContactPictureRequest(
                        contactPictureData.contactId,
                        contactPictureData.pictureHash.orEmpty(),
                        function
                    )
                }
            }
        }
    }

    /**
     * The picture hash is not sent with the request; it is kept only as the cache key for the
     * downloaded bitmap.
     */
    internal fun getContactPictureRequest(contactId: Int, pictureHash: String, function: (Bitmap?)->Unit) {
        val call = recipientsService.getContactPicture(
            contactId,
            "0"
        )
        // The fourth argument is the flag LoginRepo passes as showLoading.
        requestQueue.addToQueue(
            getContactPictureSuccess(
                contactId,
                pictureHash,
                function
            ),
            onPictureError(function),
            call,
            false
        )
    }

    private fun getContactPictureSuccess(
        contactId: Int,
        pictureHash: String,
        function: (Bitmap?) -> Unit
    ): Success<ResponseBody> {
        return object : Success<ResponseBody> {
            override fun onSuccess(responseBody: ResponseBody) {
                try {
                    // use closes the response stream after decoding, even if decodeStream throws.
                    responseBody.byteStream().use { inputStream ->
                        BitmapFactory.decodeStream(inputStream).also {
                            // The callback receives the decode result even when it is null. Only
                            // non-null bitmaps are cached, so an undecodable body is downloaded
                            // again on the next call.
                            function.invoke(it)
                            if (it != null) imageCache.putImage(
                                contactId,
                                pictureHash,
                                it
                            )
                        }
                    }
                } catch (e: NetworkOnMainThreadException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun onPictureError(function: (Bitmap?) -> Unit): MsmError {
        return object : MsmError {
            /**
             * Every result code error hands the callback null. The return value is true only for
             * ResultCodes.NoContact.
             */
            override fun resultCodeError(it: ResultCodes): Boolean {
                function.invoke(null)
                return ResultCodes.NoContact == it
            }

        }
    }
}
