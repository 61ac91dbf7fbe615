/*
 * Sends the login-related server calls for one account: the system configuration fetch and several
 * forms of the Login request. All three public login methods go through standardLoginRequest. They
 * differ only in the password sent, whether a password update is requested and whether loading is
 * shown. License and username always come from the account. Each request is started with run()
 * rather than addToQueue(), and results reach the caller only through the success and error
 * callbacks passed in.
 */
package com.tallera.secure67.repositories

import com.tallera.common.models.Account
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.requests.GetSystemConfig
import com.tallera.secure67.networking.requests.Login
import com.tallera.secure67.networking.responseClasses.GetSystemConfigResult
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.networking.utils.MsmCallback
import kotlinx.coroutines.flow.MutableStateFlow

class LoginRepo(
    private val account: Account, private val requestQueue: RequestQueue
) {

    /**
     * Unlike the Login requests, this one takes its base URL from the account directly instead of
     * receiving the request queue.
     */
    fun getSystemConfig(
        getSystemConfigSuccess: MsmCallback.Success<GetSystemConfigResult>
    ) {
        // Runs immediately rather than being queued. onError is null; the defaultErrorHandler and
        // loadingQueue are passed separately.
        GetSystemConfig(
            onSuccess = getSystemConfigSuccess,
            onError = null,
            defaultErrorHandler = requestQueue.defaultErrorHandler,
            loadingQueue = requestQueue.loadingQueue,
            showLoading = true,
            license = account.license,
            baseUrl = account.url
        ).run()
    }

    /**
     * As a lateinit property it must be assigned before any read; an earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loginResult: MutableStateFlow<LoginResult>
    /**
     * This is the single place that builds Login. When updatePassword is false, the callers below
     * pair it with an empty newPassword.
     */
    private fun standardLoginRequest(
        license: String,
        username: String,
        password: String,
        updatePassword: Boolean,
        newPassword: String,
        showLoading: Boolean,
        onLoginSuccess: MsmCallback.Success<LoginResult>,
        onLoginError: MsmCallback.MsmError
    ) {
        Login(
            onSuccess = onLoginSuccess,
            onError = onLoginError,
            requestQueue = requestQueue,
            showLoading = showLoading,
            license = license,
            username = username,
            password = password,
            updatePassword = updatePassword,
            newPassword = newPassword
        )
            .run()
    }

    /*
        Attempt a standard login using the stored username and password
     */
    fun standardLogin(
        showLoading: Boolean,
        onLoginSuccess: MsmCallback.Success<LoginResult>,
        onLoginError: MsmCallback.MsmError
    ) {
        // Sends the stored password and lets the caller decide whether loading is shown.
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

    /**
     * Sends a password supplied by the caller with the stored username, always showing loading.
     * The account's stored password is left untouched.
     */
    fun enterPassword(
        password: String,
        onLoginSuccess: MsmCallback.Success<LoginResult>,
        onLoginError: MsmCallback.MsmError
    ) {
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

    /*
        Attempt a password update
     */
    fun updateLoginPassword(
        oldPassword: String,
        newPassword: String,
        onError: MsmCallback.MsmError,
        onLoginSuccess: MsmCallback.Success<LoginResult>
    ) {
        // oldPassword fills the password slot and newPassword is sent with updatePassword true. In
        // this signature the error callback comes before the success callback, the reverse of the
        // other methods.
        standardLoginRequest(
            account.license, account.username, oldPassword, true, newPassword,
            true, onLoginSuccess, onError
        )
    }

}
