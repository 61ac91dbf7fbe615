/*
 * Ties an MsmRequest to a RequestQueue, taking its error handler and loading queue; MsmRequest
 * checks for this type on a 401.
 */
package com.tallera.secure70.networking.base

import com.tallera.secure70.networking.utils.MsmCallback.MsmError
import com.tallera.secure70.networking.utils.MsmCallback.Success
import retrofit2.Call

class QueuedRequest<T>(
	onSuccess: Success<T>,
	onError: MsmError?,
	call: Call<T>,
	showLoading: Boolean,
	val requestQueue: RequestQueue,
	timeout: Long?
) : MsmRequest<T>(
	onSuccess,
	onError,
	requestQueue.defaultErrorHandler,
	call,
	showLoading,
	requestQueue.loadingQueue,
	timeout
)
