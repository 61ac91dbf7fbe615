/*
 * Describes the call to the fixed RegisterExistingUser endpoint, whose reply is typed as
 * RegisterUserResult. Like the email registration request, it receives its error handler, loading
 * queue and base URL directly instead of a request queue, and it carries no session token. The
 * constructor only stores values. body() combines them with the inherited transactionId, device
 * data from DataAccess.Config() and the Android connection and device type values.
 */
package com.tallera.secure67.networking.requests

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure67.networking.base.MsmRequest
import com.tallera.secure67.networking.requestClasses.RegisterExistingUserRequestBody
import com.tallera.secure67.networking.responseClasses.RegisterUserResult
import com.tallera.secure67.networking.utils.MsmCallback

/**
 * Register an existing contact in MSM
 */
class RegisterExistingUser : MsmRequest<RegisterUserResult> {

    /**
     * onError may be null; the success callback may not.
     */
    override val onSuccess: MsmCallback.Success<RegisterUserResult>
    override val onError: MsmCallback.MsmError?
    override val defaultErrorHandler: DefaultErrorHandler
    override val loadingQueue: LoadingQueue
    override val showLoading: Boolean
    /**
     * A var, so the target address can be reassigned after construction.
     */
    override var baseUrl: String

    override val type = RegisterUserResult::class.java

    override val urlEndpoint = "RegisterExistingUser"

    private val license: String
    private val username: String
    private val password: String
    private val passcode: String
    /**
     * Sent as its own field next to password and passcode; the constructor stores any string
     * without checking it.
     */
    private val registerPassword: String

    /**
     * @param license public key for this account
     * @param username the username of the contact
     * @param password the password of the contact
     * @param passcode passcode used for resetting password
     * @param registerPassword binary token sent to all devices by text message
     */
    constructor(
        onSuccess: MsmCallback.Success<RegisterUserResult>,
        onError: MsmCallback.MsmError?,
        defaultErrorHandler: DefaultErrorHandler,
        loadingQueue: LoadingQueue,
        showLoading: Boolean,
        license: String,
        username: String,
        password: String,
        passcode: String,
        registerPassword: String,
        baseUrl: String
    ) : super() {
        this.onSuccess = onSuccess
        this.onError = onError
        this.defaultErrorHandler = defaultErrorHandler
        this.loadingQueue = loadingQueue
        this.showLoading = showLoading
        this.license = license
        this.username = username
        this.password = password
        this.passcode = passcode
        this.registerPassword = registerPassword
        this.baseUrl = baseUrl
    }

    /**
     * Builds a new body on each call, so config values are read when body() runs. A null
     * binaryToken is sent as "", and deviceInfo is passed on as stored.
     */
    override fun body() = RegisterExistingUserRequestBody(
        transactionId = transactionId,
        license = license,
        username = username,
        password = password,
        passcode = passcode,
        registerPassword = registerPassword,
        binaryToken = DataAccess.Config().binaryToken ?: ".",
        deviceInfo = DataAccess.Config().deviceInfo,
        connectionType = ConnectionType.Android.value,
        deviceType = DeviceType.Android.value
    )
}
