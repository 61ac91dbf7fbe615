/*
 * Builds the request that creates a new user through the `RegisterNewUser` endpoint. Unlike the
 * existing-user request, it sends a display name and a `sound` integer, and it has no
 * password-update fields. `body()` combines these constructor values with the inherited
 * `transactionId`. It also adds the binary token and device info read from `DataAccess.Config()`
 * at call time, plus the Android connection and device type values. `sound` is passed through as
 * given, with no range check.
 */
package com.tallera.secure68.networking.requests

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.base.MsmRequest
import com.tallera.secure68.networking.requestClasses.RegisterNewUserRequestBody
import com.tallera.secure68.networking.responseClasses.RegisterUserResult
import com.tallera.secure68.networking.utils.MsmCallback

/**
 * Every constructor argument is a non-null type, so any empty value is sent as an empty string.
 */
class RegisterNewUser(
    override val onSuccess: MsmCallback.Success<RegisterUserResult>,
    override val onError: MsmCallback.MsmError?,
    override val defaultErrorHandler: DefaultErrorHandler,
    override val loadingQueue: LoadingQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val displayName: String,
    private val username: String,
    private val password: String,
    private val passcode: String,
    private val registerPassword: String,
    private val sound: Int,
    override var baseUrl: String,
) : MsmRequest<RegisterUserResult>() {

    /**
     * The endpoint is a constant, so it is the same for every instance.
     */
    override val urlEndpoint =
        "RegisterNewUser"

    override val type =
        RegisterUserResult::class.java

    // A missing binary token is sent as "."
    override fun body() =
        RegisterNewUserRequestBody(
            transactionId,
            license,
            displayName,
            username,
            password,
            passcode,
            registerPassword,
            DataAccess.Config().binaryToken ?: ".",
            DataAccess.Config().deviceInfo,
            sound,
            ConnectionType.Android.value,
            DeviceType.Android.value,
        )
}
