package com.tallera.secure68.networking.base

import com.tallera.common.networking.exceptions.SentAttachmentOutOfMemoryException
import com.tallera.secure68.networking.utils.MsmResponseResult
import java.util.UUID
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody

/**
 * timeout is lazy because attachmentsSize is abstract and is not set while this base initializes.
 * For example, with attachmentsSize 2 the timeout is 5000 + 5000 * 2 = 15000 ms.
 */
abstract class ThreadRequest<T : MsmResponseResult> : SessionableRequest<T>() {
    // region Attributes
    override val timeout by lazy { defaultTimeout + (defaultTimeout * attachmentsSize) }
    // endregion Attributes

    // region Methods definition
    abstract val attachmentsSize: Long
    abstract fun makeBody(): RequestBody

    /**
     * This is never sent. makeCall() builds the body from makeBody().
     */
    override fun body() {}
    // endregion Methods definition

    // region Methods
    /**
     * Makes the request call with the body from [makeBody].
     * @return The request call.
     */
    public override fun makeCall(): Call {
        transactionId = UUID.randomUUID().toString()
        val request: Request
        try {
            val body: RequestBody = makeBody()
            request =
                Request
                    .Builder()
                    .url(url())
                    .post(body)
                    .build()
        } catch (e: OutOfMemoryError) {
            throw SentAttachmentOutOfMemoryException()
        }
        if (showLoading) {
            loadingQueue.addToLoadingQueue(transactionId)
        }
        return client.newCall(request)
    }
    // endregion Methods
}
