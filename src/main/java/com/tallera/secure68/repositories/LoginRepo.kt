/*
 * Builds and starts the login-related requests for one account: system config, credential login,
 * password change, login info and session-token login. The three credential variants all go
 * through standardLoginRequest, which always takes the license and username from the account. They
 * differ only in which password is sent, whether a password update is requested and whether
 * loading is shown. Each caller supplies its own success and error callbacks. Most requests are
 * started with run(), while GetLoginInfo is queued with addToQueue().
 */
package com.tallera.secure68.repositories

import com.tallera.common.models.Account
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.requests.GetLoginInfo
import com.tallera.secure68.networking.requests.GetSystemConfig
import com.tallera.secure68.networking.requests.Login
import com.tallera.secure68.networking.requests.SessionLogin
import com.tallera.secure68.networking.responseClasses.GetSystemConfigResult
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.networking.utils.MsmCallback.MsmError
import com.tallera.secure68.networking.utils.MsmCallback.Success
import kotlinx.coroutines.flow.MutableStateFlow

class LoginRepo(
    private val account: Account,
    private val requestQueue: RequestQueue,
) {

    lateinit var loginResult: MutableStateFlow<LoginResult>

    /**
     * This request takes its base URL from account.url, whereas Login uses requestQueue.baseUrl.
     * It passes null in the slot before the queue's defaultErrorHandler and always shows loading.
     */
    fun getSystemConfig(getSystemConfigSuccess: MsmCallback.Success<GetSystemConfigResult>) {
        GetSystemConfig(
            getSystemConfigSuccess,
            null,
            requestQueue.defaultErrorHandler,
            requestQueue.loadingQueue,
            true,
            account.license,
            account.url
        ).run()
    }

    /**
     * This is the only place a Login request is built. Every caller pairs updatePassword false
     * with an empty newPassword, and only updateLoginPassword sets it to true.
     */
    private fun standardLoginRequest(
        license: String,
        username: String,
        password: String,
        updatePassword: Boolean,
        newPassword: String,
        showLoading: Boolean,
        onLoginSuccess: Success<LoginResult>,
        onLoginError: MsmError,
    ) {
        Login(
            onSuccess = onLoginSuccess,
            onError = onLoginError,
            defaultErrorHandler = requestQueue.defaultErrorHandler,
            loadingQueue = requestQueue.loadingQueue,
            showLoading = showLoading,
            license = license,
            username = username,
            password = password,
            updatePassword = updatePassword,
            newPassword = newPassword,
            baseUrl = requestQueue.baseUrl
        ).run()
    }

    /**
     * Logs in with the password already stored on the account and requests no password change. The
     * caller decides whether loading is shown.
     */
    fun standardLogin(
        showLoading: Boolean,
        onLoginSuccess: Success<LoginResult>,
        onLoginError: MsmError,
    ) {
        standardLoginRequest(
            license = account.license,
            username = account.username,
            password = account.password,
            updatePassword = false,
            newPassword = "",
            showLoading = showLoading,
            onLoginSuccess = onLoginSuccess,
            onLoginError = onLoginError
        )
    }

    /**
     * Logs in with a password supplied by the caller instead of the stored one, and always shows
     * loading.
     */
    fun enterPassword(
        password: String,
        onLoginSuccess: Success<LoginResult>,
        onLoginError: MsmError,
    ) {
        standardLoginRequest(
            license = account.license,
            username = account.username,
            password = password,
            updatePassword = false,
            newPassword = "",
            showLoading = true,
            onLoginSuccess = onLoginSuccess,
            onLoginError = onLoginError
        )
    }

    /**
     * Sends oldPassword as the login password with updatePassword true, so the request also
     * carries newPassword. In this signature the error callback comes before the success callback,
     * unlike the other methods here.
     */
    fun updateLoginPassword(
        oldPassword: String,
        newPassword: String,
        onError: MsmError,
        onLoginSuccess: Success<LoginResult>,
    ) {
        standardLoginRequest(
            license = account.license,
            username = account.username,
            password = oldPassword,
            updatePassword = true,
            newPassword = newPassword,
            showLoading = true,
            onLoginSuccess = onLoginSuccess,
            onLoginError = onError,
        )
    }

    /**
     * The only request in this class added with addToQueue instead of run, and it sends just the
     * license as credentials.
     */
    fun getLoginInfo(showLoading: Boolean, onLoginSuccess: Success<LoginResult>, loginErrorHandler: MsmError) {
        GetLoginInfo(
            onLoginSuccess,
            loginErrorHandler,
            requestQueue,
            showLoading,
            account.license
        ).addToQueue()
    }

    /**
     * Authenticates with the account license and the session token only, with no username or
     * password, and never shows loading.
     */
    fun ssoSessionLogin(onLoginSuccess: Success<LoginResult>, loginErrorHandler: MsmError, sessionToken: String) {
        SessionLogin(
            onLoginSuccess,
            loginErrorHandler,
            requestQueue,
            false,
            account.license,
            sessionToken
        ).run()
    }
}
