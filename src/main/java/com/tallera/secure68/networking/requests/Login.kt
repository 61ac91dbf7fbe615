/*
 * Describes the login call, which extends MsmRequest rather than SessionableRequest and sends no
 * queue token. It supplies the endpoint name, the result class and a body of credentials plus
 * device data read from DataAccess.Config. A secondary constructor lets callers pass a
 * RequestQueue in place of its error handler, loading queue and base URL.
 */
package com.tallera.secure68.networking.requests

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.base.MsmRequest
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.requestClasses.LoginRequestBody
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.utils.LoginRequest
import com.tallera.secure68.networking.utils.MsmCallback

@LoginRequest
class Login(
    override val onSuccess: MsmCallback.Success<LoginResult>,
    override val onError: MsmCallback.MsmError?,
    override val defaultErrorHandler: DefaultErrorHandler,
    override val loadingQueue: LoadingQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val username: String,
    private val password: String,
    private val updatePassword: Boolean,
    private val newPassword:String,
    override var baseUrl: String
):MsmRequest<LoginResult>(){
    /**
     * The queue's defaultErrorHandler, loadingQueue and baseUrl are copied into this request's own
     * properties at construction, so reassigning them on the queue afterwards does not change this
     * request.
     */
    constructor(
        onSuccess: MsmCallback.Success<LoginResult>,
        onError: MsmCallback.MsmError?,
        requestQueue: RequestQueue,
        showLoading: Boolean,
        license: String,
        username: String,
        password: String,
        updatePassword: Boolean,
        newPassword:String
    ) : this(onSuccess,onError, requestQueue.defaultErrorHandler, requestQueue.loadingQueue,  showLoading,license,username,password,updatePassword, newPassword,requestQueue.baseUrl)

    override fun body(): LoginRequestBody = LoginRequestBody(
        transactionId,
        license,
        username,
        password,updatePassword,newPassword,
        DataAccess.Config().binaryToken?:" ",
        DataAccess.Config().deviceInfo,
        ConnectionType.Android.value,
        DeviceType.Android.value)

    override val type: Class<LoginResult>
        get() = LoginResult::class.java

    override val urlEndpoint: String
        get() = "Login"
}
