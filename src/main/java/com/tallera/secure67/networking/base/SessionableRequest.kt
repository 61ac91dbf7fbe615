/*
 * Ties a request to a shared RequestQueue that supplies its base URL, error handler and loading
 * queue, and routes retries and new sends through that queue while a token refresh runs.
 */
package com.tallera.secure67.networking.base

import com.tallera.common.networking.UrlEndpointChange
import com.tallera.secure67.networking.utils.MsmResponseResult
import com.tallera.secure67.networking.utils.isLoginRequest

abstract class SessionableRequest<T : MsmResponseResult>() : MsmRequest<T>(), UrlEndpointChange {

    private var ownBaseUrl: String = ""
    /**
     * Reads always come from requestQueue.baseUrl, so assigning a URL here does not change url().
     */
    override var baseUrl: String
        get() = requestQueue.baseUrl
        set(baseUrl) { this.ownBaseUrl = baseUrl }

    abstract val requestQueue : RequestQueue
    override val defaultErrorHandler get() = requestQueue.defaultErrorHandler
    override val loadingQueue get() = requestQueue.loadingQueue

    override fun retry() {
        // The clone waits in the queue until the next refreshTokenAndRunQueue drains it.
        requestQueue.addToQueue(clone())
    }

    override fun retryWithNewUrl(url: String) {
        // Changing the queue's URL redirects every request that shares this queue.
        requestQueue.baseUrl = url
        clone().run()
    }

    fun addToQueue() {
        // Held back only while a refresh is in progress and isLoginRequest does not hold; otherwise it
        // starts immediately.
        if (requestQueue.isTokenRefreshing && !this.isLoginRequest()) {
            requestQueue.addToQueue(this)
        } else {
            run()
        }
    }

}
