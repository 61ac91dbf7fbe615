/*
 * Describes the call that registers an email user, registers a further device or resets a
 * password, choosing the endpoint from the mode passed to the constructor. It takes its error
 * handler, loading queue and base URL directly, and sends a session token supplied by the caller
 * instead of reading one from a request queue. The body is the same in all three modes; it adds
 * device data from DataAccess.Config() and the Android connection and device type values when
 * body() runs.
 */
package com.tallera.secure67.networking.requests

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.enums.EmailMode
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure67.networking.base.MsmRequest
import com.tallera.secure67.networking.requestClasses.RegisterEmailUserRequestBody
import com.tallera.secure67.networking.responseClasses.RegisterUserResult
import com.tallera.secure67.networking.utils.MsmCallback

/**
 * Register an email user, register a further device or reset the password
 */
class RegisterEmailUser : MsmRequest<RegisterUserResult> {

    override val onSuccess: MsmCallback.Success<RegisterUserResult>
    override val onError: MsmCallback.MsmError?
    override val defaultErrorHandler: DefaultErrorHandler
    override val loadingQueue: LoadingQueue
    override val showLoading: Boolean
    /**
     * A var, so the target address can be changed after the request is built.
     */
    override var baseUrl: String

    override val type = RegisterUserResult::class.java

    /**
     * Set once in the constructor from mode; mode itself is not kept.
     */
    override val urlEndpoint: String

    private val license: String
    private val sessionToken: String
    private val contactId: Int
    private val username: String
    private val password: String
    private val passcode: String

    /**
     * @param license public key for this account
     * @param contactId the contact id of the user
     * @param username the user's username
     * @param password the user's password
     * @param passcode one time use passcode
     * @param mode registration, subsequent device registration, or password reset
     */
    constructor(
        onSuccess: MsmCallback.Success<RegisterUserResult>,
        onError: MsmCallback.MsmError?,
        defaultErrorHandler: DefaultErrorHandler,
        loadingQueue: LoadingQueue,
        showLoading: Boolean,
        license: String,
        sessionToken: String,
        contactId: Int,
        username: String,
        password: String,
        passcode: String,
        mode: EmailMode,
        baseUrl: String
    ) : super() {
        this.onSuccess = onSuccess
        this.onError = onError
        this.defaultErrorHandler = defaultErrorHandler
        this.loadingQueue = loadingQueue
        this.showLoading = showLoading
        this.baseUrl = baseUrl
        // The when covers every EmailMode, so a new enum value will not compile here until it is
        // mapped. For example, SUBSEQUENT_DEVICE_REGISTRATION sends to RegisterEmailUser2.
        this.urlEndpoint = when (mode) {
            EmailMode.INITIAL_REGISTRATION -> "RegisterEmailUser"
            EmailMode.SUBSEQUENT_DEVICE_REGISTRATION -> "RegisterEmailUser2"
            EmailMode.PASSWORD_PASSCODE_RESET -> "ResetPasswordEmailUser"
        }
        this.license = license
        this.sessionToken = sessionToken
        this.contactId = contactId
        this.username = username
        this.password = password
        this.passcode = passcode
    }

    /**
     * The body field is named userName while the property is username. A null binaryToken in the
     * stored config is sent as ".", so that field is never null.
     */
    override fun body() = RegisterEmailUserRequestBody(
        transactionId = transactionId,
        license = license,
        sessionToken = sessionToken,
        contactId = contactId,
        userName = username,
        password = password,
        passcode = passcode,
        binaryToken = DataAccess.Config().binaryToken ?: ".",
        deviceInfo = DataAccess.Config().deviceInfo,
        connectionType = ConnectionType.Android.value,
        deviceType = DeviceType.Android.value
    )
}
