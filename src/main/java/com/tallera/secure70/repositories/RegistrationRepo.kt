/*
 * Sends the app's registration, shared-device, session-login, system-config and passcode requests
 * to one server base URL through a single Retrofit instance built at construction. Each public
 * method builds a request body from its arguments and gets a call from a Retrofit service
 * interface. It then wraps that call in an MsmRequest together with the caller's callbacks, the
 * shared DefaultErrorHandler and the shared LoadingQueue, and runs it at once. The class holds no
 * per-request state, so its methods can be called in any order.
 */
package com.tallera.secure70.repositories

import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure70.networking.base.MsmRequest
import com.tallera.secure70.networking.base.MsmRetrofitInstance
import com.tallera.secure70.networking.requestClasses.LicenseRequestBody
import com.tallera.secure70.networking.requestClasses.RegisterExistingUserRequestBody
import com.tallera.secure70.networking.requestClasses.RegisterNewUserRequestBody
import com.tallera.secure70.networking.requestClasses.RegisterSharedDeviceBody
import com.tallera.secure70.networking.requestClasses.RegisterSharedDeviceSsoBody
import com.tallera.secure70.networking.requestClasses.SessionTokenLicenseRequestBody
import com.tallera.secure70.networking.requestClasses.ValidatePasscodeRequestBody
import com.tallera.secure70.networking.resultClasses.GetSystemConfigResult
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.resultClasses.RegisterUserResult
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.services.LoginService
import com.tallera.secure70.networking.services.MainService
import com.tallera.secure70.networking.services.RegistrationService
import com.tallera.secure70.networking.utils.MsmCallback

/**
 * url is used only to build the Retrofit instance. The license property is sent by getSystemConfig
 * and sessionLogin. The register methods instead send the license argument their caller passes.
 */
class RegistrationRepo(
    url: String,
    val license: String,
    val loadingQueue: LoadingQueue,
    val defaultErrorHandler: DefaultErrorHandler
) {
    /**
     * Built once per repository. Every service interface below, including the per-method ones, is
     * created from this same instance and so shares its base URL.
     */
    private val retrofit = MsmRetrofitInstance(url).retrofitInstance
    /**
     * Serves the four register calls. Other methods create their own LoginService or MainService
     * locally, shadowing this field inside their bodies.
     */
    private val service = retrofit.create(RegistrationService::class.java)

    /**
     * Gives no caller error callback (null), so only the shared default handler is handed to
     * MsmRequest, and the loading flag is fixed to true.
     */
    fun getSystemConfig(onSuccess: MsmCallback.Success<GetSystemConfigResult>) {
        val service = retrofit.create(LoginService::class.java)

        MsmRequest(
            onSuccess,
            null,
            defaultErrorHandler,
            service.getSystemConfig(LicenseRequestBody(license = license)),
            true,
            loadingQueue
        ).run()
    }

    /**
     * The license parameter shadows the class property, so this body sends the caller's license
     * rather than the one given to the constructor.
     */
    fun registerExistingUser(
        onSuccess: MsmCallback.Success<RegisterUserResult>,
        onError: MsmCallback.MsmError,
        showLoading: Boolean,
        license: String,
        username: String,
        password: String,
        updatePassword: Boolean,
        newPassword: String,
        passcode: String,
        registerPassword: String
    ) {

        // The username argument maps to the body's userName field. The rest map one to one,
        // including newPassword, which is sent even when updatePassword is false.
        MsmRequest(
            onSuccess,
            onError,
            defaultErrorHandler,
            service.registerExistingUser(
                RegisterExistingUserRequestBody(
                    license = license,
                    userName = username,
                    password = password,
                    updatePassword = updatePassword,
                    newPassword = newPassword,
                    passcode = passcode,
                    registerPassword = registerPassword
                )
            ),
            showLoading,
            loadingQueue
        ).run()
    }

    fun registerNewUser(
        onSuccess: MsmCallback.Success<RegisterUserResult>,
        onError: MsmCallback.MsmError,
        showLoading: Boolean,
        license: String,
        displayName: String,
        username: String,
        password: String,
        passcode: String,
        registerPassword: String
    ) {

        // As in registerExistingUser, the license sent here is the argument, not the constructor's
        // license property.
        MsmRequest(
            onSuccess,
            onError,
            defaultErrorHandler,
            service.registerNewUser(
                RegisterNewUserRequestBody(
                    license = license,
                    displayName = displayName,
                    username = username,
                    password = password,
                    passcode = passcode,
                    registerPassword = registerPassword
                )
            ),
            showLoading,
            loadingQueue
        ).run()
    }

    fun registerSharedDevice(
        registerSharedDeviceSuccess: MsmCallback.Success<ResultCodeResult>,
        registerSharedDeviceError: MsmCallback.MsmError,
        showLoading: Boolean,
        license: String,
        adminUsername: String,
        adminPassword: String,
        phoneNumber: String
    ) {
        // The adminUsername argument is sent as the body's adminLogin field.
        MsmRequest(
            registerSharedDeviceSuccess,
            registerSharedDeviceError,
            defaultErrorHandler,
            service.registerSharedDevice(
                RegisterSharedDeviceBody(
                    license = license,
                    adminLogin = adminUsername,
                    adminPassword = adminPassword,
                    phoneNumber = phoneNumber
                )
            ),
            showLoading,
            loadingQueue
        ).run()
    }

    fun registerSharedDeviceSso(
        registerSharedDeviceSuccess: MsmCallback.Success<ResultCodeResult>,
        registerSharedDeviceError: MsmCallback.MsmError,
        showLoading: Boolean,
        license: String,
        adminSessionToken: String,
        phoneNumber: String
    ) {
        // The single-sign-on variant replaces the admin login and password with adminSessionToken,
        // sent as the body's adminSession field, and keeps license and phoneNumber.
        MsmRequest(
            registerSharedDeviceSuccess,
            registerSharedDeviceError,
            defaultErrorHandler,
            service.registerSharedDeviceSso(
                RegisterSharedDeviceSsoBody(
                    license = license,
                    adminSession = adminSessionToken,
                    phoneNumber = phoneNumber
                )
            ),
            showLoading,
            loadingQueue
        ).run()
    }

    fun sessionLogin(
        onSsoLoginSuccess: MsmCallback.Success<LoginResult>,
        onSsoLoginInfoError: MsmCallback.MsmError,
        showLoading: Boolean,
        sessionToken: String,
    ) {

        // This method has no license parameter, so the body pairs the session token with the
        // license property from the constructor.
        val service = retrofit.create(LoginService::class.java)

        MsmRequest(
            onSsoLoginSuccess,
            onSsoLoginInfoError,
            defaultErrorHandler,
            service.sessionLogin(
                SessionTokenLicenseRequestBody(
                    sessionToken = sessionToken,
                    license = license
                )
            ),
            showLoading,
            loadingQueue
        ).run()
    }

    fun validatePasscode(
        onSuccess: MsmCallback.Success<ResultCodeResult>,
        onError: MsmCallback.MsmError,
        newPasscode: String,
        showLoading: Boolean
    ) {
        // MainService is used here, and unlike every other body in this class, this one carries no
        // license.
        val service = retrofit.create(MainService::class.java)

        // updatePasscode is always sent as true; only newPasscode varies per call.
        MsmRequest(
            onSuccess,
            onError,
            defaultErrorHandler,
            service.validatePasscode(
                ValidatePasscodeRequestBody(
                    passcode = "",
                    updatePasscode = true,
                    newPasscode = newPasscode
                )
            ),
            showLoading,
            loadingQueue
        ).run()
    }
}
