/*
 * Builds the server request that registers or resets an email user, with both the endpoint and the
 * payload depending on `mode`. The endpoint is fixed once, when the object is constructed.
 * `body()` is built on each call from the constructor fields and the inherited `transactionId`. It
 * also reads the binary token and device info from `DataAccess.Config()` at that moment, and tags
 * the payload with the Android connection and device type values.
 */
package com.tallera.secure68.networking.requests

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.enums.EmailMode
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.base.MsmRequest
import com.tallera.secure68.networking.requestClasses.RegisterEmailUser2RequestBody
import com.tallera.secure68.networking.responseClasses.RegisterUserResult
import com.tallera.secure68.networking.utils.MsmCallback

class RegisterEmailUser(
    override val onSuccess: MsmCallback.Success<RegisterUserResult>,
    override val onError: MsmCallback.MsmError?,
    override val defaultErrorHandler: DefaultErrorHandler,
    override val loadingQueue: LoadingQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val sessionToken: String,
    private val contactId: Int,
    private val username: String,
    private val password: String,
    private val updatePassword: Boolean,
    private val newPassword: String,
    private val passcode: String,
    val mode: EmailMode,
    override var baseUrl: String,
) : MsmRequest<RegisterUserResult>() {

    /**
     * This `when` has no else branch, so adding a value to `EmailMode` stops compilation until
     * that value gets an endpoint here.
     */
    override val urlEndpoint =
        when (mode) {
            EmailMode.INITIAL_REGISTRATION -> "RegisterEmailUser"
            EmailMode.SUBSEQUENT_DEVICE_REGISTRATION -> "RegisterEmailUser2"
            EmailMode.PASSWORD_PASSCODE_RESET -> "ResetPasswordEmailUser"
        }

    override val type =
        RegisterUserResult::class.java

    // A missing binary token is sent as "."
    override fun body(): Any =
        when (mode) {
            // Only this mode sends `password`, `updatePassword` and `newPassword` as separate
            // fields. The other two modes send `RegisterEmailUserRequestBody`, which drops
            // `password` and `updatePassword` and puts `newPassword` in its password slot. For
            // example, with password "a" and newPassword "b", initial registration sends password
            // "b".
            EmailMode.SUBSEQUENT_DEVICE_REGISTRATION -> RegisterEmailUser2RequestBody(
                transactionId,
                license,
                sessionToken,
                contactId,
                username,
                password,
                updatePassword,
                newPassword,
                passcode,
                DataAccess.Config().binaryToken ?: ".",
                DataAccess.Config().deviceInfo,
                ConnectionType.Android.value,
                DeviceType.Android.value,
            )
            else -> RegisterEmailUserRequestBody(
                transactionId,
                license,
                sessionToken,
                contactId,
                username,
                newPassword,
                passcode,
                DataAccess.Config().binaryToken ?: ".",
                DataAccess.Config().deviceInfo,
                ConnectionType.Android.value,
                DeviceType.Android.value,
            )
        }
}
