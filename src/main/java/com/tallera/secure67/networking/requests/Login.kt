/*
 * Builds the login request, which sends the license, the credentials, an optional new password
 * with its flag, and device details to the "Login" endpoint and parses the reply as LoginResult.
 * It extends MsmRequest rather than SessionableRequest, and its body carries no session token. One
 * constructor pulls the error handler, loading queue and base URL from a RequestQueue, while the
 * other takes them directly and assigns every field.
 */
package com.tallera.secure67.networking.requests

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure67.networking.base.MsmRequest
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.requestClasses.LoginRequestBody
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.networking.utils.LoginRequest
import com.tallera.secure67.networking.utils.MsmCallback

@LoginRequest
class Login : MsmRequest<LoginResult> {
    override val type = LoginResult::class.java
    override val urlEndpoint = "Login"
    override val onSuccess: MsmCallback.Success<LoginResult>
    override val onError: MsmCallback.MsmError?
    override val defaultErrorHandler: DefaultErrorHandler
    override val loadingQueue: LoadingQueue
    override val showLoading: Boolean
    /**
     * Because this is a var, the base URL held by this request can be reassigned after
     * construction.
     */
    override var baseUrl: String

    private val license: String
    private val username: String
    private val password: String
    private val newPassword: String
    private val updatePassword: Boolean
    /**
     * The device fields are read from DataAccess.Config() every time the body is built, and a null
     * binaryToken is sent as a single space rather than as null.
     */
    override fun body(): LoginRequestBody {
        return LoginRequestBody(
            transactionId,
            license,
            username,
            password,
            updatePassword,
            newPassword,
            DataAccess.Config().binaryToken ?: " ",
            DataAccess.Config().deviceInfo,
            ConnectionType.Android.value,
            DeviceType.Android.value
        )
    }

    /**
     * This form copies defaultErrorHandler, loadingQueue and baseUrl out of the queue at
     * construction, so a baseUrl changed on the queue later is not seen by this request. The queue
     * itself is not kept.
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
        newPassword: String
    ) : this(
        onSuccess,
        onError,
        requestQueue.defaultErrorHandler,
        requestQueue.loadingQueue,
        showLoading,
        license,
        username,
        password,
        updatePassword,
        newPassword,
        requestQueue.baseUrl
    )

    /**
     * This form assigns every abstract property and private field, and newPassword must be passed
     * even when updatePassword is false, since it is a non-null String.
     */
    constructor(
        onSuccess: MsmCallback.Success<LoginResult>,
        onError: MsmCallback.MsmError?,
        defaultErrorHandler: DefaultErrorHandler,
        loadingQueue: LoadingQueue,
        showLoading: Boolean,
        license: String,
        username: String,
        password: String,
        updatePassword: Boolean,
        newPassword: String,
        baseUrl: String
    ) {
        this.onSuccess = onSuccess
        this.onError = onError
        this.loadingQueue = loadingQueue
        this.showLoading = showLoading
        this.defaultErrorHandler = defaultErrorHandler
        this.baseUrl = baseUrl
        this.license = license
        this.username = username
        this.password = password
        this.updatePassword = updatePassword
        this.newPassword = newPassword
    }
}
