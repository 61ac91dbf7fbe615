package com.tallera.secure68.networking.base

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.utils.MsmResponseResult
import com.tallera.secure68.utils.MsmToken

/**
 * Manages adding requests to a queue if the token is being refreshed and to refresh it.
 * @param defaultErrorHandler A reference to the service default error handler.
 * @param loadingQueue A reference to the service loading queue.
 * @param token Token manager singleton instance.
 * @param refreshToken Function to refresh the token.
 * @param baseUrl Base url of the SynAck instance.
 * @property isTokenRefreshing True while the new token is being requested, false otherwise.
 * @property msmRequestQueue Queue of pending request.
 */
class RequestQueue(
    val defaultErrorHandler: DefaultErrorHandler,
    val loadingQueue: LoadingQueue,
    val token: MsmToken,
    private val refreshToken: ((() -> Unit) -> Unit),
    var baseUrl: String,
) {

    /**
     * The flag is only read and written inside this class's methods. Callers check it before
     * queueing requests other than logins.
     */
    var isTokenRefreshing = false
    private val msmRequestQueue = arrayListOf<MsmRequest<*>>()

    /**
     * Starts the token refresh, unless it is already running, and runs the queue when it finishes.
     */
    fun refreshTokenAndRunQueue() {
        // Only one refresh runs at a time. Requests that hit a session exception during a refresh
        // just wait in the queue.
        synchronized(this) {
            if (isTokenRefreshing) return
            isTokenRefreshing = true
        }
        refreshToken(
            {
                // The flag is cleared before the queue runs, so a queued request that fails
                // again can start a new refresh.
                synchronized(this) { isTokenRefreshing = false }
                runRequestQueue()
            },
        )
    }

    /**
     * Adds a request to this queue
     * @param request The request to add.
     */
    fun addToQueue(request: MsmRequest<*>) {
        synchronized(msmRequestQueue) { msmRequestQueue.add(request) }
    }

    private fun runRequestQueue() {
        // The queue is emptied first, so a request added meanwhile waits for the next run.
        val requests = synchronized(msmRequestQueue) {
            ArrayList(msmRequestQueue).also { msmRequestQueue.clear() }
        }
        requests.forEach { request ->
            request.run()
        }
    }
}
