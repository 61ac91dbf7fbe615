/*
 * Builds a call to the "UnregisterSharedDevice" endpoint, authorised by admin credentials rather
 * than a session token. It extends MsmRequest directly, so the caller must pass the loading queue,
 * error handler and base URL that session requests get from their request queue.
 */
package com.tallera.secure68.networking.requests

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.base.MsmRequest
import com.tallera.secure68.networking.requestClasses.UnregisterSharedDeviceBody
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.utils.MsmCallback

class UnregisterSharedDevice(
    override val onSuccess: MsmCallback.Success<EmptyResult>,
    override val onError: MsmCallback.MsmError?,
    override val showLoading: Boolean,
    override val loadingQueue: LoadingQueue,
    override val defaultErrorHandler: DefaultErrorHandler,
    private val license: String,
    private val adminUsername: String,
    private val adminPassword: String,
    override var baseUrl: String,
) : MsmRequest<EmptyResult>() {
    override val type: Class<EmptyResult> = EmptyResult::class.java
    override val urlEndpoint: String = "UnregisterSharedDevice"
    /**
     * The adminUsername value is sent as adminLogin. The binary token is read from stored config
     * when body() runs, and the literal "." is sent if none is stored. Connection and device types
     * are always the Android values.
     */
    override fun body() = UnregisterSharedDeviceBody(
        transactionId = transactionId,
        license = license,
        adminLogin = adminUsername,
        adminPassword = adminPassword,
        binaryToken = DataAccess.Config().binaryToken ?: ".",
        connectionType = ConnectionType.Android.value,
        deviceType = DeviceType.Android.value)
}
