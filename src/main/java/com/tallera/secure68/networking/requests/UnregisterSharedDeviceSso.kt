/*
 * Builds a call to the "UnregisterSharedDeviceSso" endpoint, authorised by an admin session string
 * instead of a username and password. Like the non-SSO variant, it extends MsmRequest and takes
 * its loading queue, error handler and base URL from the caller.
 */
package com.tallera.secure68.networking.requests

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.base.MsmRequest
import com.tallera.secure68.networking.requestClasses.UnregisterSharedDeviceSsoBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class UnregisterSharedDeviceSso(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val showLoading: Boolean,
    override val loadingQueue: LoadingQueue,
    override val defaultErrorHandler: DefaultErrorHandler,
    private val license: String,
    private val adminSession: String,
    override var baseUrl: String) : MsmRequest<EmptyResult>() {
    override val type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint: String = "UnregisterSharedDeviceSso"
    /**
     * The binary token is read from DataAccess config each time body() runs, and falls back to "."
     * when it is null. The connection and device types are fixed to the Android enum values.
     */
    override fun body() = UnregisterSharedDeviceSsoBody(
        transactionId = transactionId,
        license = license,
        adminSession = adminSession,
        binaryToken = DataAccess.Config().binaryToken ?: ".",
        connectionType = ConnectionType.Android.value,
        deviceType = DeviceType.Android.value)
}
