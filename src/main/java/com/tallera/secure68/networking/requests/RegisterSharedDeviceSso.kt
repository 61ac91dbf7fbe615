/*
 * Builds the single-sign-on variant of shared-device registration, which sends an admin session
 * string with the license instead of an admin username and password. The rest of the body matches
 * the password-based registration. The binary token falls back to "." and device info comes from
 * DataAccess.Config(), both read when body() runs. Connection and device type are fixed to
 * Android. The overrides pass the endpoint name, response class and body to the MsmRequest base.
 */
package com.tallera.secure68.networking.requests

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.base.MsmRequest
import com.tallera.secure68.networking.requestClasses.RegisterSharedDeviceSsoBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

/**
 * The constructor takes no RequestQueue, and body() reads no session token; adminSession is the
 * only credential besides the license.
 */
class RegisterSharedDeviceSso (
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val defaultErrorHandler: DefaultErrorHandler,
    override val loadingQueue: LoadingQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val adminSession: String,
    private val phoneNumber: String,
    override var baseUrl: String
) : MsmRequest<EmptyResult>()  {
    override val type: Class<EmptyResult>
        get() = EmptyResult::class.java
    override val urlEndpoint: String
        get() = "RegisterSharedDeviceSso"

    override fun body() = RegisterSharedDeviceSsoBody(
        transactionId = transactionId,
        license = license,
        adminSession = adminSession,
        // "." is sent when no binary token is stored
        binaryToken = DataAccess.Config().binaryToken ?: ".",
        deviceInfo = DataAccess.Config().deviceInfo,
        connectionType = ConnectionType.Android.value,
        deviceType = DeviceType.Android.value,
        phoneNumber = phoneNumber
    )
}
