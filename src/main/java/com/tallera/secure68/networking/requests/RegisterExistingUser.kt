/*
 * Builds the request for the `RegisterExistingUser` endpoint. The request carries the license and
 * credentials along with a register password, and it has no session token or contact id.
 * `password`, `newPassword` and the `updatePassword` flag are all passed to the body unchanged, so
 * the server gets both passwords whatever the flag is. `body()` reads the binary token and device
 * info from `DataAccess.Config()` each time it runs, so the payload shows the config as it is at
 * that call.
 */
package com.tallera.secure68.networking.requests

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ConnectionType
import com.tallera.common.enums.DeviceType
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.base.MsmRequest
import com.tallera.secure68.networking.requestClasses.RegisterExistingUserRequestBody
import com.tallera.secure68.networking.responseClasses.RegisterUserResult
import com.tallera.secure68.networking.utils.MsmCallback

class RegisterExistingUser(
    override val onSuccess: MsmCallback.Success<RegisterUserResult>,
    override val onError: MsmCallback.MsmError?,
    override val defaultErrorHandler: DefaultErrorHandler,
    override val loadingQueue: LoadingQueue,
    override val showLoading: Boolean,
    private val license: String,
    private val username: String,
    private val password: String,
    private val updatePassword: Boolean,
    private val newPassword: String,
    private val passcode: String,
    private val registerPassword: String,
    override var baseUrl: String,
) : MsmRequest<RegisterUserResult>() {

    /**
     * The endpoint is fixed and does not depend on any constructor argument.
     */
    override val urlEndpoint =
        "RegisterExistingUser"

    /**
     * This is the same `RegisterUserResult` class that `RegisterEmailUser` and `RegisterNewUser`
     * declare, so callers of all three share one success type.
     */
    override val type =
        RegisterUserResult::class.java

    // A missing binary token is sent as "."
    override fun body() =
        RegisterExistingUserRequestBody(
            transactionId,
            license,
            username,
            password,
            updatePassword,
            newPassword,
            passcode,
            registerPassword,
            DataAccess.Config().binaryToken ?: ".",
            DataAccess.Config().deviceInfo,
            ConnectionType.Android.value,
            DeviceType.Android.value,
        )
}
