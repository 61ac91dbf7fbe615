/*
 * Sends a JSON POST through a shared OkHttp client and steers each exchange toward one outcome:
 * success passed to onSuccess on the main thread, a subclass result-code handler, or the default
 * error handler. run starts a coroutine that enqueues the call, waits, and sends a fresh call
 * while no reply has completed the request. The callback parses replies with a Gson set up for
 * MsmDate and ResultCodes. The retry loop and the callback share the completed flag and the call's
 * canceled state, and both check them under the same lock, so either a reply or the timeout claims
 * the request. Subclasses supply the URL parts, body, result type and handlers.
 */
package com.tallera.secure67.networking.base

import android.util.Log
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.MsmResultCodeDeserializer
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.networking.MsmOkHttpClient
import com.tallera.common.networking.RetryAble
import com.tallera.common.networking.UrlEndpointChange
import com.tallera.common.networking.exceptions.HttpException
import com.tallera.common.networking.exceptions.MsmException
import com.tallera.common.networking.exceptions.TimeoutException
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure67.models.MsmDate
import com.tallera.secure67.models.MsmDateDeserializer
import com.tallera.secure67.networking.utils.MsmCallback
import com.tallera.secure67.networking.utils.MsmResponseResult
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.io.InterruptedIOException
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

abstract class MsmRequest<T : MsmResponseResult>() : RetryAble(), Cloneable, UrlEndpointChange {

    /**
     * Set once a reply or failure has been handled; the retry loop stops sending when it is true,
     * and clone resets it.
     */
    private var completed = false

    override var tag : String = javaClass.simpleName.take(23)
    /**
     * Replaced by every makeCall and clone, so each attempt keys its own entry in loadingQueue.
     */
    var transactionId : String = UUID.randomUUID().toString()

    val defaultTimeout: Long = 5000
    /**
     * Base wait per attempt: run waits timeout * attempt, so the defaults give 5000, 10000 and
     * 15000 ms, 30 s in all before a TimeoutException.
     */
    open val timeout: Long = defaultTimeout
    open val maxAttempts: Int = 3

    val client: OkHttpClient = MsmOkHttpClient.getInstance().client

    fun url(): String = "${this.baseUrl}/${this.urlEndpoint}"

    abstract var baseUrl: String

    abstract val urlEndpoint: String

    abstract val type: Class<T>

    /**
     * Sends a fresh clone, because this instance's completed flag and callback belong to the
     * finished exchange.
     */
    override fun retry() { clone().run() }

    override fun retryWithNewUrl(url: String) {
        // Set before cloning so the clone, a shallow copy, carries the new URL.
        baseUrl = url
        retry()
    }

    public override fun clone(): MsmRequest<*> {
        val request = super.clone() as MsmRequest<*>
        request.completed = false
        request.transactionId = UUID.randomUUID().toString()
        // Rebuilt on the clone because the copied callback would report to and complete the
        // original object.
        request.callback = request.makeCallback()
        return request
    }

    abstract val showLoading: Boolean
    abstract val loadingQueue : LoadingQueue
    /**
     * Used only to parse replies; makeCall writes request bodies with a plain Gson.
     */
    private val gson : Gson = GsonBuilder()
        .registerTypeAdapter(MsmDate::class.java, MsmDateDeserializer())
        .registerTypeAdapter(ResultCodes::class.java, MsmResultCodeDeserializer())
        .create()

    abstract fun body(): Any?

    open fun makeCall(): Call {
        transactionId = UUID.randomUUID().toString()

        // The entry is keyed by the new transactionId; cancel or complete removes it.
        if (showLoading) {
            loadingQueue.addToLoadingQueue(transactionId)
        }

        val json = Gson().toJson(body())

        val requestBody: RequestBody = json.toRequestBody("application/json".toMediaType())

        val request = Request.Builder()
            .url(url())
            .post(requestBody)
            .build()
        return client.newCall(request)
    }

    abstract val onSuccess: MsmCallback.Success<T>

    var callback: Callback = makeCallback()

    fun cancel(call: Call) {
        loadingQueue.removeFromLoadingQueue(transactionId)
        call.cancel()
    }

    fun complete() {
        loadingQueue.removeFromLoadingQueue(transactionId)
        completed = true
    }

    /**
     * Returns true only if this check did the cancelling; it shares the lock on this with
     * completeUnlessCanceled, so a reply and the timeout cannot both claim the request.
     */
    private fun cancelUnlessCompleted(call: Call): Boolean = synchronized(this) {
        if (!completed) cancel(call)
        !completed
    }

    /**
     * True means the reply may be handled, because the retry loop has not canceled this call
     * first.
     */
    private fun completeUnlessCanceled(call: Call): Boolean = synchronized(this) {
        if (!call.isCanceled()) complete()
        !call.isCanceled()
    }

    fun run() {
        Log.d("Starting", tag)
        CoroutineScope(Dispatchers.IO).launch {
            // retry with a growing wait until completed or out of attempts
            var call = makeCall()
            // With defaults, attempt 1 waits 5 s; if nothing completed, that call is canceled and
            // attempt 2 waits 10 s; attempt 3 waits 15 s and the loop ends without canceling,
            // leaving that to the check below.
            for (i in 1..maxAttempts) {
                call.enqueue(callback)
                delay(timeout * i)
                if (completed || i >= maxAttempts) {
                    break
                }
                // False means a reply completed the request between the delay and this check, so
                // no further call is made.
                if (!cancelUnlessCompleted(call)) {
                    break
                }
                call = makeCall()
                Log.d("Starting-retry", tag)
            }
            // Also reached after a break caused by completion; then it returns false and nothing
            // is reported.
            if (cancelUnlessCompleted(call)) {
                Log.e("Timeout", tag)
                // Cancelled first, so a reply arriving now is dropped and only the timeout is
                // reported.
                complete()
                defaultErrorHandler.onError(this@MsmRequest, TimeoutException())
            }
        }
    }

    abstract val defaultErrorHandler: DefaultErrorHandler

    abstract val onError: MsmCallback.MsmError?

    open fun ResponseBody.toObject(): T? {
        return try {
            // string() reads the whole body; malformed JSON gives null, which the callback reports
            // as a parse error.
            gson.fromJson(string(), type)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    private fun makeCallback(): Callback {
        return object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // A reply to a call the retry loop has already canceled is dropped and its
                // response closed.
                if (!completeUnlessCanceled(call)) {
                    response.close()
                } else {
                    complete()
                    if (response.code == 200) {
                        response.body?.let { responseBody ->
                            responseBody.toObject().also { if (it == null) defaultErrorHandler.onError(this@MsmRequest, IOException("Response could not be parsed")) }?.let { result ->
                                when {
                                    // Checked first, and only for SessionableRequest: the call is
                                    // canceled and a clone waits in the shared queue until the
                                    // token refresh finishes and runs it again.
                                    this@MsmRequest is SessionableRequest<*> && result.data.resultCode == ResultCodes.SessionException -> {
                                        Log.e("Session exception", tag)
                                        cancel(call)
                                        this@MsmRequest.requestQueue.addToQueue(this@MsmRequest.clone())
                                        this@MsmRequest.requestQueue.refreshTokenAndRunQueue()
                                    }
                                    result.data.resultCode == ResultCodes.Ok -> {
                                        Log.d("Success", tag)
                                        // return value to UI thread
                                        CoroutineScope(Dispatchers.Main).launch {
                                            this@MsmRequest.onSuccess.onSuccess(result)
                                        }
                                    }
                                    // True means the subclass handled the code; a null handler or
                                    // false falls through to the default handler.
                                    onError?.resultCodeError(result.data.resultCode) == true -> {
                                        Log.e("Msm error", "${result.data.resultCode.code} ${result.data.resultCode.name}")
                                    }
                                    else -> {
                                        defaultErrorHandler.onError(this@MsmRequest, MsmException(result.data.resultCode))
                                    }
                                }
                            }
                        }
                    } else {
                        response.close()
                        // The call is not canceled here, so onFailure marks completion and hands
                        // the HttpException to the default handler.
                        onFailure(call, HttpException(response.code, response.message))
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                // Cancels come from the retry loop, cancel or a session retry; among those
                // failures only an InterruptedIOException is still reported.
                if (call.isCanceled()) {
                    Log.d("Canceled", tag)
                    if (e is InterruptedIOException) {
                        // treat timeout like other errors
                        defaultErrorHandler.onError(this@MsmRequest, e)
                    }
                } else {
                    complete()
                    defaultErrorHandler.onError(this@MsmRequest, e)
                }
            }
        }
    }
}
