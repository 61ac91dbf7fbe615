/*
 * Wraps a Retrofit call with a timeout-and-retry loop on an IO coroutine and sends each response
 * to the success callback, a result-code error callback or a default error handler. run() enqueues
 * a fresh clone of the call for each attempt and stops waiting once the shared completed flag is
 * set. The response callback and the timeout path both claim that flag through completeIfPending,
 * so only one of them finishes the request. A 401 on a queued request passes a clone to its
 * RequestQueue for a token refresh.
 */
package com.tallera.secure70.networking.base

import android.util.Log
import android.widget.Toast
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.constants.SupportedApiVersions
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.MsmResultCodeDeserializer
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.networking.RetryAble
import com.tallera.common.networking.UrlEndpointChange
import com.tallera.common.networking.exceptions.HttpException
import com.tallera.common.networking.exceptions.MsmException
import com.tallera.common.networking.exceptions.TimeoutException
import com.tallera.common.networking.registration.resultClasses.MsmErrorResult
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure70.networking.utils.MsmCallback.MsmError
import com.tallera.secure70.networking.utils.MsmCallback.Success
import com.tallera.secure70.networking.utils.isEmailRegistration
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.UUID

open class MsmRequest<T>(
	val onSuccess: Success<T>,
	val onError: MsmError?,
	val defaultErrorHandler: DefaultErrorHandler,
	var call: Call<T>,
	val showLoading: Boolean,
	val loadingQueue: LoadingQueue?,
	timeout: Long? = null
) : RetryAble(), Cloneable, UrlEndpointChange {

	private val timeoutMs = timeout ?: 5000L
	/**
	 * Lazily computed from the first call's URL as the part after the API_9 path and its slash; if
	 * that path is absent, substringAfter returns the whole URL.
	 */
	override val tag: String by lazy { call.request().url.toString().substringAfter(SupportedApiVersions.API_9.path+"/") }

	open val maxAttempts = 3
	private var completed = false
	/**
	 * Built per instance so it reads this instance's completed flag; clone() rebuilds it for the
	 * copy.
	 */
	var callback: Callback<T> = makeCallback()
	var transactionId = UUID.randomUUID().toString()

	fun cancel(call: Call<T>) {
		loadingQueue?.removeFromLoadingQueue(transactionId)
		call.cancel()
	}

	fun complete() {
		loadingQueue?.removeFromLoadingQueue(transactionId)
		completed = true
	}

	/**
	 * Synchronized so that a late response and the timeout path can't both finish the request.
	 */
	private fun completeIfPending(): Boolean = synchronized(this) {
		if (completed) false else {
			complete()
			true
		}
	}

	/**
	 * Runs on every attempt with the same transactionId; cancel() and complete() remove that id
	 * again.
	 */
	private fun addToLoadingQueue() {
		if (loadingQueue != null && showLoading) {
			loadingQueue.addToLoadingQueue(transactionId)
		}
	}

	fun run() {
		Log.d("Starting", tag)
		CoroutineScope(Dispatchers.IO).launch {
			// Each attempt waits longer than the previous one before retrying
			for (i in 1..maxAttempts) {
				addToLoadingQueue()
				// call holds the attempt that runs, so a timed-out attempt is the one cancelled below
				call = call.clone().also { it.enqueue(callback) }
				// With the default 5000 ms and three attempts, the waits are 5 s, 10 s and 15 s,
				// so the timeout fires after 30 s.
				delay(timeoutMs*i)

				if (completed || i >= maxAttempts) {
					break
				}

				// Cancelling makes any late onResponse or onFailure from this attempt return
				// early.
				cancel(call)
				call = call.clone()
				Log.d("Starting-retry", tag)
			}

			if (completeIfPending()) {
				Log.e("Timeout", tag)
				// Called before cancel(), because a cancelled call is ignored; completed is
				// already true, so the failure goes straight to the default handler.
				callback.onFailure(call, TimeoutException())
				cancel(call)
			}
		}
	}

	private fun makeCallback(): Callback<T> = object : Callback<T> {
		override fun onResponse(call: Call<T>, response: Response<T>) {
			// Drops responses from replaced attempts and those arriving after the timeout has
			// claimed completion.
			if (call.isCanceled || !completeIfPending()) {
				return
			}
			complete()
			// A 200 with a null body calls neither onSuccess nor any error handler.
			when (response.code()) {
				200 -> {
					response.body()?.let {
						Log.d("Success", tag)
						onSuccess.onSuccess(it)
					}
				}
				400 -> {
					try {
						val gson = GsonBuilder()
							.registerTypeAdapter(ResultCodes::class.java, MsmResultCodeDeserializer())
							.create()
						// Any parse failure, including a missing body, is caught below and
						// reported as an HttpException with the response's code and message.
						val result = gson.fromJson(response.errorBody()?.string(), MsmErrorResult::class.java)
						onError?.let {
							Log.e("Msm error", "${result.resultCode.code} ${result.resultCode.name}")
							// Returning true from resultCodeError means the code was handled, so
							// the default handler is skipped.
							if(it.resultCodeError(result.resultCode)) return
						}
						defaultErrorHandler.onError(this@MsmRequest, MsmException(result.resultCode))
					} catch (e: Exception) {
						onFailure(call, HttpException(response.code(), response.message()))
					}
				}
				401 -> {
					// A queued request is cancelled and a fresh clone is handed to the queue,
					// which starts at most one token refresh and replays held requests afterwards.
					if (this@MsmRequest is QueuedRequest) {
						Log.e("Session exception", tag)
						cancel(call)
						requestQueue.refreshTokenAndRunQueue(clone())
					} else {
						val request = call.request()
						if (request.isEmailRegistration()) {
							defaultErrorHandler.onError(
								this@MsmRequest,
								MsmException(ResultCodes.InvalidRegistrationSession)
							)
						} else {
							defaultErrorHandler.onError(
								this@MsmRequest,
								MsmException(ResultCodes.SessionException)
							)
						}
					}
				}
				else -> {
					onFailure(call, HttpException(response.code(), response.message()))
				}
			}
		}

		override fun onFailure(call: Call<T>, t: Throwable) {
			// A cancelled attempt was replaced by a retry or timed out, so its failure is not
			// reported. After completion only the timeout is reported; only an active request is
			// marked complete here.
			if (call.isCanceled) return
			if (completed) {
				defaultErrorHandler.onError(this@MsmRequest, t)
				return
			}
			complete()
			defaultErrorHandler.onError(this@MsmRequest, t)
		}
	}

	override fun retry() {
		// Runs a clone so that the completion flag, transaction id and callback start fresh.
		this.clone().run()
	}

	override fun retryWithNewUrl(url: String) {
		// The url argument is not used; the app state is reset instead.
		Toast.makeText(MiSecureMessagesApplication.appContext, "Web server url changed. Application connection reset", Toast.LENGTH_LONG).show()
		MiSecureMessagesApplication.restartAppState()
	}

	public override fun clone(): MsmRequest<T> {
		// Object.clone is a shallow copy, so the call, handlers and queues are shared with the
		// original.
		val cloned = super.clone() as MsmRequest<T>
		cloned.completed = false
		cloned.transactionId = UUID.randomUUID().toString()
		cloned.callback = cloned.makeCallback()
		return cloned
	}
}
