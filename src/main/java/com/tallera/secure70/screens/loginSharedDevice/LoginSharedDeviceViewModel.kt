/*
 * Runs the shared-device login screen. On creation it fetches the system configuration for the
 * given license, then offers three logins: password login, login with a password change, and login
 * from a session token. Each action builds a Retrofit call from LoginService and runs it through
 * MsmRequest, using the shared loadingQueue and a default error handler built from
 * appActions::appToAccounts and dialogState. A successful login turns each license in the result
 * into an Account, stores the token and the accounts through DataAccess, makes this license
 * current and moves the app to the main screen. Screen-specific error callbacks show result-code
 * dialogs whose buttons dismiss, open the change-password form, or return to the accounts screen.
 */
package com.tallera.secure70.screens.loginSharedDevice

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.constants.SupportedApiVersions
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.LicenseToken
import com.tallera.common.models.MsmDialogState
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure70.networking.base.MsmRequest
import com.tallera.secure70.networking.base.MsmRetrofitInstance
import com.tallera.secure70.networking.requestClasses.LicenseRequestBody
import com.tallera.secure70.networking.requestClasses.LoginRequestBody
import com.tallera.secure70.networking.requestClasses.SessionTokenLicenseRequestBody
import com.tallera.secure70.networking.resultClasses.GetSystemConfigResult
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.services.LoginService
import com.tallera.secure70.networking.utils.MsmCallback

class LoginSharedDeviceViewModel(
    var url: String,
    var license: String,
    val appActions: AppActionsViewModel
) : ViewModel() {
    /**
     * Set only by getSystemConfigSuccess; reading it before then throws, so callers should check
     * systemConfigInitialized first.
     */
    lateinit var systemConfig: GetSystemConfigResult
    val dialogState = MsmDialogState()
    val loadingQueue = LoadingQueue()

    /**
     * The Retrofit instance is built once from the constructor url, so later assignments to url
     * change only the url stored in new Accounts, not where requests go.
     */
    private val retrofit = MsmRetrofitInstance(url).retrofitInstance
    private val loginService = retrofit.create(LoginService::class.java)
    /**
     * Shared by every request in this class as the fallback for errors that no onError callback
     * claims.
     */
    private val defaultErrorHandler: DefaultErrorHandler = commonDefaultErrorHandler(
        appActions::appToAccounts,
        dialogState
    )

    /**
     * Becomes true only when the config request succeeds and is never reset, so a failed request
     * leaves it false.
     */
    val systemConfigInitialized: MutableState<Boolean> = mutableStateOf(false)

    // Runs after all properties above are initialized, since the request uses them
    init {
        getSystemConfig()
    }

    private fun getSystemConfig() {
        val getSystemConfigResult = loginService.getSystemConfig(
            body = LicenseRequestBody(
                license = license
            )
        )
        // onError is null here, so the config request has no screen-specific result-code dialog
        // and relies on defaultErrorHandler alone.
        MsmRequest(
            onSuccess = getSystemConfigSuccess(),
            onError = null,
            defaultErrorHandler = defaultErrorHandler,
            call = getSystemConfigResult,
            showLoading = true,
            loadingQueue = loadingQueue
        ).run()
    }

    /**
     * Stores the result before flipping the flag, so observers of systemConfigInitialized always
     * find systemConfig assigned.
     */
    private fun getSystemConfigSuccess() = object : MsmCallback.Success<GetSystemConfigResult> {
        override fun onSuccess(it: GetSystemConfigResult) {
            systemConfig = it
            systemConfigInitialized.value = true
        }
    }

    /**
     * Returns a handler rather than sending a request directly; each invocation sends the given
     * session token together with this license. Success goes through onLoginSuccess() with its
     * default empty password, so accounts saved from this login carry password "".
     */
    fun ssoUserLoginSuccess(): (String) -> Unit = { it: String ->
        val sessionTokenLicenseRequestBody = SessionTokenLicenseRequestBody(it, license)
        val ssoUserLoginSuccess = loginService.sessionLogin(sessionTokenLicenseRequestBody)

        MsmRequest(
            onSuccess = onLoginSuccess(),
            onError = onSsoLoginInfoError(),
            defaultErrorHandler = defaultErrorHandler,
            call = ssoUserLoginSuccess,
            showLoading = true,
            loadingQueue = loadingQueue
        ).run()
    }

    /**
     * Handles exactly four result codes with an Ok dialog that leaves for the accounts screen; it
     * returns false for any other code, so those are not handled here.
     */
    private fun onSsoLoginInfoError() = object : MsmCallback.MsmError {
        override fun resultCodeError(error: ResultCodes): Boolean {
            return when (error) {
                ResultCodes.LoginLockedOut, ResultCodes.LoginInvalidGroup,
                ResultCodes.LoginInvalidDevice, ResultCodes.ContactInactive -> {
                    dialogState.setDialogResultCode(
                        error,
                        null,
                        DialogButton(text = "Ok") {
                            appActions.appToAccounts()
                        }
                    )
                    true
                }

                else -> false
            }
        }
    }

    /**
     * Common path for both public logins; the caller passes in the success callback, which fixes
     * which password ends up stored in the saved accounts.
     */
    private fun loginSharedDevice(
        loginSharedDeviceSuccess: MsmCallback.Success<LoginResult>,
        username: String,
        password: String,
        changePassword: Boolean,
        newPassword: String,
        getChangePasswordState: (changePassword: Boolean) -> Unit
    ) {
        val loginCall = loginService.login(
            LoginRequestBody(
                license = license,
                username = username,
                password = password,
                updatePassword = changePassword,
                newPassword = newPassword
            )
        )
        MsmRequest(
            onSuccess = loginSharedDeviceSuccess,
            onError = onLoginError(getChangePasswordState),
            defaultErrorHandler = defaultErrorHandler,
            call = loginCall,
            showLoading = true,
            loadingQueue = loadingQueue
        ).run()
    }

    /**
     * Plain login: no update is requested, newPassword is empty, and the typed password is what
     * gets stored.
     */
    fun loginSharedDevice(username: String, password: String, getChangePasswordState: (changePassword: Boolean) -> Unit) {
        loginSharedDevice(onLoginSuccess(password), username, password, changePassword = false, newPassword = "", getChangePasswordState)
    }

    fun loginSharedDeviceNewPassword(
        username: String,
        password: String, newPassword: String, getChangePasswordState: (changePassword: Boolean) -> Unit
    ) {
        // Sends the current password with updatePassword true, and stores newPassword, the value
        // the request asks the server to set.
        loginSharedDevice(onLoginSuccess(newPassword), username, password, changePassword = true, newPassword = newPassword, getChangePasswordState)
    }

    private fun onLoginSuccess(password: String = "") = object : MsmCallback.Success<LoginResult> {
        override fun onSuccess(it: LoginResult) {
            // Builds one Account per license in the result, sharing contactId, theme and user name
            // from it.value. For example, a result with two licenses yields two Accounts that
            // differ only in license and systemName, all pinned to API_9.
            val accounts = it.licenses.map { license ->
                Account(
                    license = license.license,
                    contactId = it.value.contactId,
                    isLight = it.value.themeLight,
                    password = password,
                    systemName = license.systemName,
                    themeColor = it.value.themeColor,
                    url = url,
                    username = it.value.userName,
                    webserviceVersion = SupportedApiVersions.API_9.version,
                )
            }
            // The token is saved under this view model's license rather than under each license in
            // the list. The token, the accounts and the current license are all written before
            // navigating to main.
            DataAccess.Config().insertLicenseToken(LicenseToken(license, it.token))
            DataAccess.Config().saveAccountsForCustomer(accounts)
            DataAccess.Config().currentLicense = license
            appActions.appToMain()
        }
    }

    /**
     * Sorts result codes into three dialog behaviours; codes outside these groups return false.
     */
    private fun onLoginError(getChangePasswordState: (changePassword: Boolean) -> Unit) = object : MsmCallback.MsmError {
        override fun resultCodeError(error: ResultCodes): Boolean {
            return when (error) {
                // Credentials or a reused password: the Ok button only closes the dialog, so the
                // user stays on the same form.
                ResultCodes.LoginOrPasswordIncorrect, ResultCodes.PasswordReuse -> {
                    dialogState.setDialogResultCode(
                        error,
                        null,
                        DialogButton(text = "Ok") {
                            dialogState.dismiss()
                        }
                    )
                    true
                }

                // The button first calls getChangePasswordState(true) so the screen can switch to
                // new-password entry, which leads to loginSharedDeviceNewPassword, and then closes
                // the dialog.
                ResultCodes.LoginPasswordFailsComplexity, ResultCodes.MustChangePassword, ResultCodes.PasswordExpired -> {
                    dialogState.setDialogResultCode(
                        error,
                        null,
                        DialogButton(
                            text = "Ok",
                            onClick = {
                                getChangePasswordState(true)
                                dialogState.dismiss()
                            }
                        )
                    )
                    true
                }

                // Account-level failures: the only button leads back to the accounts screen. This
                // group also covers InvalidAuthenticationMode, which the session-token handler
                // does not.
                ResultCodes.LoginInvalidGroup, ResultCodes.LoginInvalidDevice,
                ResultCodes.LoginLockedOut, ResultCodes.ContactInactive, ResultCodes.InvalidAuthenticationMode -> {
                    dialogState.setDialogResultCode(
                        error,
                        null,
                        DialogButton(
                            text = "Accounts",
                            onClick = {
                                appActions.appToAccounts()
                            }
                        )
                    )
                    true
                }

                else -> false
            }
        }
    }

    companion object {
        fun factory(
            url: String,
            license: String,
            appActions: AppActionsViewModel
        ): ViewModelProvider.Factory {
            // Ignores modelClass and casts unchecked, so it must only be asked for
            // LoginSharedDeviceViewModel; each create builds a new instance from the captured
            // arguments.
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return LoginSharedDeviceViewModel(url, license, appActions) as T
                }
            }
        }
    }
}
