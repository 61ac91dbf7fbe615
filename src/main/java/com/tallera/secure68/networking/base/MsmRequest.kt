package com.tallera.secure68.networking.base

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
import com.tallera.secure68.models.MsmDate
import com.tallera.secure68.models.MsmDateDeserializer
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.networking.utils.MsmResponseResult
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

/**
 * Base class for all requests. It contains the logic to make a request, retry and handle its result.
 * @param T The request will return a response with this type as data.
 * @property type Used to create the T object from the JSON response.
 * @property maxAttempts Number of times the request will be tried before giving up.
 * @property timeout The time in milliseconds the request has to be completed before timeout.
 * @property loadingQueue The loading queue used, see [LoadingQueue].
 * @property showLoading When the request is added to the loading queue, see [LoadingQueue].
 * @property defaultErrorHandler Handles the errors not handled by [onError].
 * @property body Subclasses only have to provide the params of their request object.
 * @property onSuccess Called on the main thread with the response when its result code is Ok.
 * @property onError Gets the first chance to handle a result code error.
 * @property baseUrl The SynAck service URL where the request will be sent to.
 * @property urlEndpoint Part of the request URL.
 * @property tag Identifier of the request for debugging purposes.
 * @property client The OkHttpClient custom singleton  used to create the request [Call].
 * @property defaultTimeout Base timeout in milliseconds.
 * @property transactionId Unique identifier of the request.
 * @property callback See [makeCallback].
 * @property gson Used to make the deserialization of the response Json.
 */
abstract class MsmRequest<T : MsmResponseResult> : RetryAble(), Cloneable, UrlEndpointChange {

    // region Methods definition
    abstract val type: Class<T>
    abstract fun body(): Any
    abstract val loadingQueue: LoadingQueue
    abstract val onSuccess: MsmCallback.Success<T>
    abstract val onError: MsmCallback.MsmError?
    abstract var baseUrl: String
    abstract val urlEndpoint: String
    abstract val defaultErrorHandler: DefaultErrorHandler

    /**
     * Flag to set if loading is going to be shown.
     */
    abstract val showLoading: Boolean
    // endregion Methods definition

    // region Attributes
    private var completed = false
    val defaultTimeout = 5000L
    open val timeout = defaultTimeout
    open val maxAttempts = 3

    /**
     * The class simple name is cut to at most 23 characters.
     */
    override var tag: String = javaClass.simpleName.take(23)
    var transactionId: String = UUID.randomUUID().toString()
    val client: OkHttpClient = MsmOkHttpClient.getInstance().client
    /**
     * Each instance needs its own callback because the callback refers back to the request that
     * created it.
     */
    var callback: Callback = makeCallback()

    private val gson: Gson =
        GsonBuilder()
            .registerTypeAdapter(MsmDate::class.java, MsmDateDeserializer())
            .registerTypeAdapter(ResultCodes::class.java, MsmResultCodeDeserializer())
            .create()
    // endregion Attributes

    // region Methods
    /**
     * @return A URL 'baseUrl/urlEndpoint'.
     */
    fun url(): String = "$baseUrl/$urlEndpoint"

    /**
     * Runs a fresh copy, so this instance's completed flag and callback are not reused.
     */
    override fun retry() = clone().run()

    override fun retryWithNewUrl(url: String) {
        baseUrl = url
        retry()
    }

    /**
     * super.clone() is shallow, so the copied callback would still point at the original request.
     * These three fields are therefore reset so the copy runs and completes on its own.
     */
    public override fun clone(): MsmRequest<*> =
        (super.clone() as MsmRequest<*>).apply {
            this.completed = false
            this.transactionId = UUID.randomUUID().toString()
            this.callback = this.makeCallback()
        }

    /**
     * Make the request to the SynAck service.
     * @return The request call.
     */
    open fun makeCall(): Call {
        // Each attempt gets a new id. cancel() and complete() remove only the current id from the
        // loading queue.
        transactionId = UUID.randomUUID().toString()
        if (showLoading) {
            loadingQueue.addToLoadingQueue(transactionId)
        }
        // A plain Gson is used here. The date and result code adapters only matter for reading
        // responses.
        val json: String = Gson().toJson(body())
        val body: RequestBody = json.toRequestBody("application/json".toMediaType())
        val request: Request =
            Request
                .Builder()
                .url(url())
                .post(body)
                .build()
        return client.newCall(request)
    }

    /**
     * Cancels everything related with the provided call.
     * @param call The request call to be canceled.
     */
    fun cancel(call: Call) {
        loadingQueue.removeFromLoadingQueue(transactionId)
        call.cancel()
    }

    /**
     * Marks the request as completed and removes it from the loading queue.
     */
    fun complete() {
        loadingQueue.removeFromLoadingQueue(transactionId)
        completed = true
    }

    private fun cancelUnlessCompleted(call: Call): Boolean = synchronized(this) {
        if (!completed) cancel(call)
        !completed
    }

    private fun completeUnlessCanceled(call: Call): Boolean = synchronized(this) {
        if (!call.isCanceled()) complete()
        !call.isCanceled()
    }

    /**
     * Manages calling the function to make the request until the maxAttemps is reach.
     */
    fun run() {
        Log.d("Starting", tag)
        CoroutineScope(Dispatchers.IO).launch {
            var call = makeCall()
            for (attemps in 1..maxAttempts) {
                call.enqueue(callback)
                // Each wait is longer than the last. With the defaults (5000 ms, 3 attempts) it
                // waits 5 s, 10 s and 15 s, so 30 s pass before the timeout. The completed flag is
                // checked only after each wait ends.
                delay(timeout * attemps)
                if (completed) {
                    break
                } else if (attemps < maxAttempts) {
                    // The cancel must come before makeCall(), which replaces transactionId.
                    // Otherwise the old attempt's loading entry stays in the queue. The canceled
                    // call's late response is then ignored in onResponse.
                    if (!cancelUnlessCompleted(call)) break
                    call = makeCall()
                    Log.d("Starting-retry", tag)
                }
            }
            if (cancelUnlessCompleted(call)) {
                // Timeout;
                Log.e("Timeout", tag)
                // Cancelled first, so a response arriving now is dropped and only the timeout is
                // reported.
                complete()
                defaultErrorHandler.onError(this@MsmRequest, TimeoutException())
            }
        }
    }

    /**
     * Parses the response body into [type].
     * @return The parsed response, or null if the JSON is not valid.
     */
    open fun ResponseBody.toObject(): T? {
        val res =
            try {
                // string() consumes the body, so it can be read only once. Malformed JSON gives
                // null here, and Gson also returns null for an empty body.
                gson.fromJson(string(), type)
            } catch (e: JsonSyntaxException) {
                null
            }
        return res
    }

    /**
     * Creates the callback to manage the request response.
     * @return The request callback.
     */
    private fun makeCallback() =
        object : Callback {
            override fun onResponse(
                call: Call,
                response: Response,
            ) {
                // A response to an attempt that run() has already replaced must not complete this
                // request.
                if (!completeUnlessCanceled(call)) {
                    // Already canceled
                    response.close()
                    return
                }
                // Any HTTP response stops the retry loop, even an error code or an unparseable
                // body. A body that does not parse goes to defaultErrorHandler.
                complete()
                if (response.code == 200) {
                    response.body?.apply {
                        toObject().also { if (it == null) defaultErrorHandler.onError(this@MsmRequest, IOException("Response could not be parsed")) }?.also { responseBody ->
                            if (this@MsmRequest is SessionableRequest<*>) {
                                if (responseBody.data.resultCode ==
                                    ResultCodes.SessionException
                                ) {
                                    // Session exception
                                    Log.e("Session exception", tag)
                                    cancel(call)
                                    requestQueue.addToQueue(this@MsmRequest.clone())
                                    requestQueue.refreshTokenAndRunQueue()
                                    return@onResponse
                                }
                            }
                            when (responseBody.data.resultCode) {
                                ResultCodes.Ok -> {
                                    Log.d("Success", tag)
                                    // onSuccess is always called on the main thread.
                                    CoroutineScope(Dispatchers.Main).launch {
                                        onSuccess.onSuccess(responseBody)
                                    }
                                }
                                else -> {
                                    onError?.apply {
                                        // A true result means onError handled the code, so the
                                        // default handler is skipped.
                                        if (resultCodeError(responseBody.data.resultCode)) {
                                            Log.e(
                                                "Msm error",
                                                "${responseBody.data.resultCode.code}" +
                                                    " ${responseBody.data.resultCode.name}",
                                            )
                                            // apply is inline, so this returns from onResponse
                                            // itself.
                                            return
                                        }
                                    }
                                    defaultErrorHandler.onError(
                                        this@MsmRequest,
                                        MsmException(responseBody.data.resultCode),
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // The call is not canceled at this point, so onFailure completes the request
                    // and reports the HTTP error.
                    onFailure(call, HttpException(response.code, response.message))
                    response.close()
                }
            }

            override fun onFailure(
                call: Call,
                e: IOException,
            ) {
                // Cancellations here come from run() replacing an attempt or from cancel(). Only
                // an InterruptedIOException is still reported.
                if (call.isCanceled()) {
                    Log.d("Canceled", tag)
                    when (e) {
                        is InterruptedIOException -> {
                            defaultErrorHandler.onError(this@MsmRequest, e)
                        }
                    }
                } else {
                    // Marks the request done so run() stops retrying.
                    complete()
                    defaultErrorHandler.onError(this@MsmRequest, e)
                }
            }
        }
// endregion Methods
}
