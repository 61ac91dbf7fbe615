package com.tallera.secure67.networking.requests

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure67.networking.base.MsmRequest
import com.tallera.secure67.networking.requestClasses.RegisterNewUserRequestBody
import com.tallera.secure67.networking.responseClasses.RegisterUserResult
import com.tallera.secure67.networking.utils.MsmCallback

/**
 * Create a new contact in MSM and register it with this account
 */
class RegisterNewUser : MsmRequest<RegisterUserResult> {

    /**
     * This request sends no session token; the caller supplies the base URL, error handler and
     * loading queue directly.
     */
    override val onSuccess: MsmCallback.Success<RegisterUserResult>
    override val onError: MsmCallback.MsmError?
    override val defaultErrorHandler: DefaultErrorHandler
    override val loadingQueue: LoadingQueue
    override val showLoading: Boolean
    override var baseUrl: String

    override val type = RegisterUserResult::class.java

    override val urlEndpoint = "RegisterNewUser"

    private val license: String
    private val displayName: String
    private val username: String
    private val password: String
    private val passcode: String
    private val registerPassword: String
    /**
     * sound is sent as the given Int with no range check.
     */
    private val sound: Int

    /**
     * @param license public key for this account
     * @param displayName the display name of the new contact
     * @param username the username of the new contact
     * @param password the password of the new contact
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
        displayName: String,
        username: String,
        password: String,
        passcode: String,
        registerPassword: String,
        sound: Int,
        baseUrl: String
    ) : super() {
        this.onSuccess = onSuccess
        this.onError = onError
        this.defaultErrorHandler = defaultErrorHandler
        this.loadingQueue = loadingQueue
        this.showLoading = showLoading
        this.license = license
        this.displayName = displayName
        this.username = username
        this.password = password
        this.passcode = passcode
        this.registerPassword = registerPassword
        this.sound = sound
        this.baseUrl = baseUrl
    }

    /**
     * The body combines the caller's values with the binary token and device info, which are read
     * from DataAccess.Config() at build time rather than captured by the constructor.
     */
    override fun body() = RegisterNewUserRequestBody(
        transactionId = transactionId,
        license = license,
        displayName = displayName,
        username = username,
        password = password,
        passcode = passcode,
        registerPassword = registerPassword,
        binaryToken = DataAccess.Config().binaryToken ?: ".",
        deviceInfo = DataAccess.Config().deviceInfo,
        sound = sound,
        connectionType = ConnectionType.Android.value,
        deviceType = DeviceType.Android.value
    )
}
