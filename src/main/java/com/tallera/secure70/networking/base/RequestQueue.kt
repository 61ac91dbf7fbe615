/*
 * Runs requests at once, except that requests needing a token are held while a token refresh is
 * running. The held requests are replayed when the refresh callback fires. refreshTokenAndRunQueue
 * starts a refresh only if none is in progress, then queues the request it was given.
 */
package com.tallera.secure70.networking.base

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure70.networking.utils.MsmCallback.MsmError
import com.tallera.secure70.networking.utils.MsmCallback.Success
import com.tallera.secure70.networking.utils.requiresToken
import retrofit2.Call
import retrofit2.Retrofit

class RequestQueue(
	val defaultErrorHandler: DefaultErrorHandler,
	val loadingQueue: LoadingQueue,
	private val retrofit: Retrofit,
	val refreshToken: ((callback: () -> Unit) -> Unit)

) {
	private var isTokenRefreshing = false
	private val msmRequestQueue = arrayListOf<MsmRequest<*>>()

	fun <T> createService(service: Class<T>): T = retrofit.create(service)

	fun <T> addToQueue(
		onSuccess: Success<T>,
		onError: MsmError?,
		call: Call<T>,
		showLoading: Boolean
	) {
		addToQueue(onSuccess, onError, call, showLoading, null)
	}

	fun <T> addToQueue(
		onSuccess: Success<T>,
		onError: MsmError?,
		call: Call<T>,
		showLoading: Boolean,
		timeout: Long?
	) {
		addToQueue(QueuedRequest(onSuccess, onError, call, showLoading, this, timeout))
	}

	fun <T> addToQueue(request: MsmRequest<T>) {
		// Requests that don't need a token run even during a refresh.
		if (isTokenRefreshing && request.requiresToken()) {
			msmRequestQueue.add(request)
		} else {
			request.run()
		}
	}

	fun <T> refreshTokenAndRunQueue(
		request: MsmRequest<T>
	) {
		if (!isTokenRefreshing) {
			isTokenRefreshing = true
			refreshToken {
				// The flag is cleared before replaying, so the replayed requests run instead of
				// being held again.
				isTokenRefreshing = false
				runRequestQueue()
			}
		}
		// The flag is set at this point unless refreshToken called back synchronously, so a
		// request needing a token waits for the refresh.
		addToQueue(request)
	}

	private fun runRequestQueue() {
		for (request in msmRequestQueue) {
			request.run()
		}
		// Cleared only after every held request has been started.
		msmRequestQueue.clear()
	}
}
