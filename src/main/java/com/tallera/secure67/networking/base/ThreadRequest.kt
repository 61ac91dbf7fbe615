/*
 * Sends a request whose body the subclass builds, with a timeout that grows with attachmentsSize;
 * running out of memory while building is raised as SentAttachmentOutOfMemoryException.
 */
package com.tallera.secure67.networking.base

import com.tallera.common.networking.exceptions.SentAttachmentOutOfMemoryException
import com.tallera.secure67.networking.utils.MsmResponseResult
import java.util.UUID
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody

abstract class ThreadRequest<T : MsmResponseResult> : SessionableRequest<T>() {

    /**
     * Returns nothing because makeCall below builds the body through makeBody instead.
     */
    override fun body() {}

    abstract fun makeBody() : RequestBody

    abstract val attachmentsSize: Long
    /**
     * With attachmentsSize 2 this gives 5000 + 5000 * 2 = 15000 ms, so run waits 15, 30 and 45 s;
     * the value is worked out once, on first use.
     */
    override val timeout : Long by lazy { defaultTimeout + defaultTimeout * attachmentsSize }

    override fun makeCall(): Call {
        transactionId = UUID.randomUUID().toString()

        return try {
            val requestBody: RequestBody = makeBody()

            val request = Request.Builder()
                .url(url())
                .post(requestBody)
                .build()
            // Added only after the body and request are built, so an OutOfMemoryError leaves no
            // loading entry behind.
            if (showLoading) {
                loadingQueue.addToLoadingQueue(transactionId)
            }
            client.newCall(request)
        } catch (e: OutOfMemoryError) {
            // Running out of memory while building the body or call is reported as this one type.
            throw SentAttachmentOutOfMemoryException()
        }
    }

}
