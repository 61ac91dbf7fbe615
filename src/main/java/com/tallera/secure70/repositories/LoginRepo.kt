/*
 * Wraps the login service's calls for one account: system configuration, password logins, password
 * change, login info and session-token login. The three password-based methods all go through
 * standardLoginRequest, which always takes license and username from the account. They differ only
 * in the password, the update flag, the new password and the loading flag they pass. Results reach
 * the caller only through the Success and MsmError objects it supplies; nothing here stores a
 * result.
 */
package com.tallera.secure70.repositories

import com.tallera.common.models.Account
import com.tallera.secure70.networking.base.MsmRequest
import com.tallera.secure70.networking.base.RequestQueue
import com.tallera.secure70.networking.requestClasses.LicenseRequestBody
import com.tallera.secure70.networking.requestClasses.LoginRequestBody
import com.tallera.secure70.networking.requestClasses.SessionTokenLicenseRequestBody
import com.tallera.secure70.networking.resultClasses.GetSystemConfigResult
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.services.LoginService
import com.tallera.secure70.networking.utils.MsmCallback.MsmError
import com.tallera.secure70.networking.utils.MsmCallback.Success
import kotlinx.coroutines.flow.MutableStateFlow

class LoginRepo(
    private val account: Account,
    private val requestQueue: RequestQueue
) {

    private val loginService = requestQueue.createService(LoginService::class.java)

    /**
     * lateinit with no initial value, so reading it before a caller assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loginResult: MutableStateFlow<LoginResult>

    fun getSystemConfig(onSuccess: Success<GetSystemConfigResult>) {
        // Only the account's license is sent. The request then runs directly through MsmRequest
        // rather than addToQueue, with requestQueue.defaultErrorHandler as the error side and the
        // queue's loadingQueue.
        val call = loginService.getSystemConfig(LicenseRequestBody(license = account.license))
        MsmRequest(
            onSuccess,
            null,
            requestQueue.defaultErrorHandler,
            call,
            true,
            requestQueue.loadingQueue
        ).run()
    }

    /**
     * Builds the LoginRequestBody from its arguments and queues it. It is shared by standardLogin,
     * enterPassword and updateLoginPassword.
     */
    private fun standardLoginRequest(
        license: String,
        username: String,
        password: String,
        updatePassword: Boolean,
        newPassword: String,
        showLoading: Boolean,
        onLoginSuccess: Success<LoginResult>,
        onLoginError: MsmError
    ) {
        val call = loginService.login(
            LoginRequestBody(
                license = license,
                username = username,
                password = password,
                updatePassword = updatePassword,
                newPassword = newPassword
            )
        )

        requestQueue.addToQueue(onLoginSuccess, onLoginError, call, showLoading)
    }

    fun standardLogin(
        showLoading: Boolean,
        onLoginSuccess: Success<LoginResult>,
        onLoginError: MsmError
    ) {
        // Logs in again with the password stored on the account, with no password update and an
        // empty new password. The caller decides whether loading is shown.
        standardLoginRequest(
            account.license,
            account.username,
            account.password,
            false,
            "",
            showLoading,
            onLoginSuccess,
            onLoginError
        )
    }

    fun enterPassword(
        password: String,
        onLoginSuccess: Success<LoginResult>,
        onLoginError: MsmError
    ) {
        // Uses the password the caller supplies instead of the account's stored one, for this
        // request only; the account is not changed. Loading is always shown.
        standardLoginRequest(
            account.license,
            account.username,
            password,
            false,
            "",
            true,
            onLoginSuccess,
            onLoginError
        )
    }

    /**
     * Note the callback order: the error handler comes before the success handler, unlike the
     * other login methods.
     */
    fun updateLoginPassword(
        oldPassword: String,
        newPassword: String,
        onError: MsmError, onLoginSuccess: Success<LoginResult>
    ) {
        // oldPassword is sent as the login password, with updatePassword true and newPassword as
        // the replacement.
        standardLoginRequest(
            account.license,
            account.username,
            oldPassword,
            true,
            newPassword,
            true,
            onLoginSuccess,
            onError
        )
    }

    fun getLoginInfo(
        showLoading: Boolean, onLoginSuccess: Success<LoginResult>,
        loginErrorHandler: MsmError
    ) {
        // No request body is built; the service call takes no account data.
        val call = loginService.getLoginInfo()

        requestQueue.addToQueue(
            onLoginSuccess,
            loginErrorHandler,
            call,
            showLoading
        )
    }

    fun ssoSessionLogin(
        onLoginSuccess: Success<LoginResult>,
        loginErrorHandler: MsmError,
        sessionToken: String
    ) {
        // The session token is sent with the account's license. Unlike the other logins, no
        // username or password is sent, and loading is never shown.
        val call = loginService.sessionLogin(
            SessionTokenLicenseRequestBody(
                sessionToken,
                account.license
            )
        )

        requestQueue.addToQueue(onLoginSuccess, loginErrorHandler, call, false)
    }

}
