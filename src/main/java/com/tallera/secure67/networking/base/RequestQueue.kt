/*
 * Holds requests that must wait for a session token refresh and runs them again once the refresh
 * callback fires. isTokenRefreshing, guarded by a lock on the queue object, lets one refresh run
 * at a time, while the pending list has its own lock.
 */
package com.tallera.secure67.networking.base

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure67.networking.utils.MsmResponseResult
import com.tallera.secure67.utils.MsmToken
import java.util.ArrayList

class RequestQueue(
     val defaultErrorHandler: DefaultErrorHandler,
     val loadingQueue : LoadingQueue,
     val token: MsmToken,
     private val refreshToken : (callback : () -> Unit) -> Unit,
     var baseUrl: String,
) {

    var isTokenRefreshing: Boolean = false

    fun refreshTokenAndRunQueue() {
        synchronized(this) {
            // A request queued while this refresh is in progress is still run when the refresh
            // finishes, so a second refresh is not started.
            if (isTokenRefreshing) return
            isTokenRefreshing = true
        }
        refreshToken {
            // Cleared before draining, so a session error during the rerun can start another
            // refresh.
            synchronized(this) { isTokenRefreshing = false }
            runRequestQueue()
        }
    }

    private val msmRequestQueue : ArrayList<MsmRequest<*>> = ArrayList()
    fun <T : MsmResponseResult> addToQueue(request: MsmRequest<T>) { synchronized(msmRequestQueue) { msmRequestQueue.add(request) } }
    /**
     * The queue is emptied, then every request taken from it is started once.
     */
    private fun runRequestQueue() {
        // Copying and clearing under the lock means requests added while the copy runs wait for
        // the next drain.
        val requests = synchronized(msmRequestQueue) {
            ArrayList(msmRequestQueue).also { msmRequestQueue.clear() }
        }
        requests.forEach { request ->
            request.run()
        }
    }

}
