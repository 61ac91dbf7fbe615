package com.tallera.secure68.networking.base

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.networking.UrlEndpointChange
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.utils.isLoginRequest
import com.tallera.secure68.networking.utils.MsmResponseResult

abstract class SessionableRequest<T : MsmResponseResult> : MsmRequest<T>(), UrlEndpointChange {

    abstract val requestQueue: RequestQueue

    /**
     * The getter ignores the backing field, so url() always uses requestQueue.baseUrl. Change the
     * URL on requestQueue.
     */
    override var baseUrl: String = ""
        get() = requestQueue.baseUrl
        set(value) {
            field = value
        }

    override val defaultErrorHandler: DefaultErrorHandler
        get() = requestQueue.defaultErrorHandler

    override val loadingQueue: LoadingQueue
        get() = requestQueue.loadingQueue

    /**
     * The copy is queued instead of run. It starts only on the next refreshTokenAndRunQueue().
     */
    override fun retry() {
        requestQueue.addToQueue(clone())
    }

    override fun retryWithNewUrl(url: String) {
        // Setting the URL on the shared queue moves every request of this queue to the new URL.
        requestQueue.baseUrl = url
        clone().run()
    }

    /**
     * Adds this request to the request queue if it is not a login request and the token is being refreshed,
     * otherwise runs it.
     */
    fun addToQueue() {
        // A request is held back only when it is not a login request and a token refresh is in
        // progress.
        if (requestQueue.isTokenRefreshing && !this.isLoginRequest()) {
            requestQueue.addToQueue(this)
        } else {
            run()
        }
    }
}
