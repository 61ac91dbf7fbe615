/*
 * Drives the shared-device login screen. On creation it fetches the system configuration, then
 * runs password or SSO session logins against the given url and license. Every request shares one
 * loading queue and one default error handler. Per-flow error callbacks turn specific result codes
 * into dialogs on dialogState. On success each license in the reply is saved as an Account and the
 * app moves to main.
 */
package com.tallera.secure68.screens.loginSharedDevice

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.utils.LoadingQueue
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.secure68.networking.requests.GetSystemConfig
import com.tallera.secure68.networking.requests.Login
import com.tallera.secure68.networking.requests.SessionLogin
import com.tallera.secure68.networking.responseClasses.GetSystemConfigResult
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.utils.MsmCallback

class LoginSharedDeviceViewModel(var url: String, var license: String, val appActions: AppActionsViewModel): ViewModel() {
    /**
     * Set only by the system config success callback; reading it before systemConfigInitialized
     * turns true throws UninitializedPropertyAccessException.
     */
    lateinit var systemConfig: GetSystemConfigResult
    val dialogState = MsmDialogState()

    /**
     * Built from the account-list navigation and the shared dialog state, and passed to every
     * request below.
     */
    private val defaultErrorHandler = commonDefaultErrorHandler(appActions::appToAccounts, dialogState)
    val systemConfigInitialized: MutableState<Boolean> = mutableStateOf(false)

    val loadingQueue = LoadingQueue()
    /**
     * Runs after the properties above, which the request uses; moving it above loadingQueue or
     * defaultErrorHandler would pass them uninitialized.
     */
    init {
        getSystemConfig()
    }

    private fun getSystemConfig() {
        GetSystemConfig(
            onSuccess = getSystemConfigSuccess(),
            onError = null,
            defaultErrorHandler = defaultErrorHandler,
            loadingQueue = loadingQueue,
            showLoading = true,
            license = license,
            baseUrl = url
        ).run()
    }

    /**
     * Stores the config before raising the flag, so anything watching the flag never finds the
     * lateinit field unset.
     */
    private fun getSystemConfigSuccess() = object : MsmCallback.Success<GetSystemConfigResult> {
        override fun onSuccess(systemConfig: GetSystemConfigResult) {
            this@LoginSharedDeviceViewModel.systemConfig = systemConfig
            this@LoginSharedDeviceViewModel.systemConfigInitialized.value = true
        }
    }

    /**
     * The returned lambda runs a session login for a given SSO token with SSO-specific errors;
     * onLoginSuccess gets no password argument, so the accounts are saved with its default.
     */
    fun ssoUserLoginSuccess(): (sessionToken: String) -> Unit = { sessionToken ->
        SessionLogin(
            onSuccess = onLoginSuccess(),
            onError = onSsoLoginInfoError(),
            defaultErrorHandler = defaultErrorHandler,
            loadingQueue = loadingQueue,
            showLoading = true,
            license = license,
            sessionToken = sessionToken,
            baseUrl = this.url
        ).run()
    }

    private fun onSsoLoginInfoError() = object : MsmCallback.MsmError {
        // Returns true when the code became a dialog here and false to leave it unhandled; the
        // four listed codes get an Ok button that returns to the account list.
        override fun resultCodeError(resultCode: ResultCodes): Boolean {
            when (resultCode) {
                ResultCodes.LoginInvalidDevice,
                ResultCodes.LoginInvalidGroup,
                ResultCodes.LoginLockedOut,
                ResultCodes.ContactInactive -> dialogState.setDialogResultCode(resultCode, null, rightButton = DialogButton(
                    text = "Ok",
                    onClick = appActions::appToAccounts,
                ))
                else -> return false
            }
            return true
        }
    }

    /**
     * Shared by both public login entry points; the caller picks the success callback so the
     * password saved with the accounts is the one valid after this login.
     */
    private fun loginSharedDevice(
        loginSuccess: MsmCallback.Success<LoginResult>,
        username: String,
        password: String,
        updatePassword: Boolean,
        newPassword: String,
        changePasswordState: (Boolean) -> Unit,
    ) {
        Login(
            onSuccess = loginSuccess,
            onError = onLoginError(changePasswordState),
            loadingQueue = loadingQueue,
            showLoading = true,
            defaultErrorHandler = defaultErrorHandler,
            license = license,
            username = username,
            password = password,
            updatePassword = updatePassword,
            newPassword = newPassword,
            baseUrl = url
        ).run()
    }

    fun loginSharedDevice(
        username: String,
        password: String,
        changePasswordState: (Boolean) -> Unit,
    ) {
        // Plain login: no password update, and the typed password is what gets saved.
        loginSharedDevice(onLoginSuccess(password), username, password, false, "", changePasswordState)
    }

    fun loginSharedDeviceNewPassword(
        username: String,
        password: String,
        newPassword: String,
        changePasswordState: (Boolean) -> Unit,
    ) {
        // Change-password login: the old password authenticates, and newPassword is both sent as
        // the update and saved with the accounts.
        loginSharedDevice(onLoginSuccess(newPassword), username, password, true, newPassword, changePasswordState)
    }

    private fun onLoginSuccess(password: String = "") = object : MsmCallback.Success<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            // One Account per license in the reply; e.g. two licenses give two accounts that share
            // contactId, username, theme and url and differ only in license and systemName, all
            // with webservice version 8.
            DataAccess.Config().saveAccountsForCustomer(loginResult.data.licenses.map {
                Account(
                    license = it.license,
                    contactId = loginResult.data.value.contactId,
                    isLight = loginResult.data.value.themeLight,
                    password = password,
                    systemName = it.systemName,
                    themeColor = loginResult.data.value.themeColor,
                    url = url,
                    username = loginResult.data.value.userName,
                    webserviceVersion = 8,
                )
            })
            // The current license is this screen's license, not one read from the reply, and it is
            // set before navigating to main.
            DataAccess.Config().currentLicense = this@LoginSharedDeviceViewModel.license
            appActions.appToMain()
        }
    }

    private fun onLoginError(changePasswordState: (Boolean) -> Unit) = object : MsmCallback.MsmError {
        override fun resultCodeError(resultCode: ResultCodes): Boolean {
            when (resultCode) {
                // Wrong credentials or a reused password only close the dialog so the user can try
                // again.
                ResultCodes.PasswordReuse, ResultCodes.LoginOrPasswordIncorrect -> {
                    dialogState.setDialogResultCode(resultCode, null, rightButton = DialogButton(
                        text = "Ok",
                        onClick = { dialogState.dismiss() }
                    ))
                }

                // These codes need a new password: Ok switches the screen into change-password
                // mode through the caller's callback, then closes the dialog.
                ResultCodes.PasswordExpired,
                ResultCodes.LoginPasswordFailsComplexity,
                ResultCodes.MustChangePassword -> {
                    dialogState.setDialogResultCode(resultCode, null, rightButton = DialogButton(
                        text = "Ok",
                        onClick = {
                            changePasswordState(true)
                            dialogState.dismiss()
                        }
                    ))
                }

                // Account-level problems offer a button back to the account list instead of a
                // retry.
                ResultCodes.LoginInvalidGroup, ResultCodes.LoginInvalidDevice,
                ResultCodes.InvalidAuthenticationMode, ResultCodes.LoginLockedOut, ResultCodes.ContactInactive -> {
                    dialogState.setDialogResultCode(resultCode, null, rightButton = DialogButton(
                        text = "Accounts",
                        onClick = appActions::appToAccounts
                    ))
                }
                else -> return false
            }
            return true
        }
    }
}
