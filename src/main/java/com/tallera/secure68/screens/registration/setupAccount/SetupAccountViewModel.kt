/*
 * Registers this device against one license and server url, for several kinds of account.
 * Construction starts a system-config request, whose result fills systemConfig and the observable
 * registrationMode. Each public flow (existing user, new user with optional passcode, shared
 * device by password or SSO session, SSO user login) builds a request with its own success
 * callback and MsmError handler, plus the shared defaultErrorHandler and loadingQueue, then calls
 * run(). Success paths persist data through DataAccess.Config() and navigate through appActions.
 * The error handlers show a dialog in dialogState for the codes they list and return true, and
 * return false for any other code.
 */
package com.tallera.secure68.screens.registration.setupAccount

import android.util.Log
import android.webkit.CookieManager
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.composables.systemThemeAvailable
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.NotificationChannelDefinitions
import com.tallera.common.enums.RegistrationModes
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.LicenseToken
import com.tallera.common.models.MsmDialogState
import com.tallera.common.models.SharedDeviceSetup
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.requests.GetSystemConfig
import com.tallera.secure68.networking.requests.RegisterExistingUser
import com.tallera.secure68.networking.requests.RegisterNewUser
import com.tallera.secure68.networking.requests.RegisterSharedDevice
import com.tallera.secure68.networking.requests.RegisterSharedDeviceSso
import com.tallera.secure68.networking.requests.SessionLogin
import com.tallera.secure68.networking.requests.ValidatePasscodeRegistration
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.responseClasses.GetSystemConfigResult
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.responseClasses.RegisterUserResult
import com.tallera.secure68.networking.utils.MsmCallback

/**
 * url and license are passed into every request this class builds, and into every Account or
 * SharedDeviceSetup it saves.
 */
class SetupAccountViewModel(
    var url: String,
    var license: String,
    val appActions: AppActionsViewModel
) : ViewModel() {
    /**
     * Every MsmError handler below writes its dialog here, and the defaultErrorHandler is built
     * with it too, so one dialog slot serves all flows.
     */
    val dialogState = MsmDialogState()
    /**
     * Built with appToAccounts as its exit action, and handed to every request as the fallback
     * handler.
     */
    private val defaultErrorHandler: DefaultErrorHandler = commonDefaultErrorHandler(appActions::appToAccounts, dialogState)
    /**
     * Passed to every request, so all calls share one loading state.
     */
    val loadingQueue = LoadingQueue()

    /**
     * Set only by getSystemConfigSuccess. registerUserSuccess reads systemConfig.data.groupName,
     * so the config must have arrived before a registration success runs, or reading this throws
     * UninitializedPropertyAccessException.
     */
    lateinit var systemConfig: GetSystemConfigResult

    /**
     * Stays null until the config request succeeds, and is refreshed whenever loadSystemConfig
     * runs again.
     */
    val registrationMode = mutableStateOf<RegistrationModes?>(null)

    /**
     * Starts the config request as soon as the ViewModel is created, before any registration call.
     */
    init {
        loadSystemConfig()
    }

    /**
     * Passes null as the specific error callback, so every failure of this request goes to
     * defaultErrorHandler. It runs at init and again from passcodeError.
     */
    private fun loadSystemConfig() {
        GetSystemConfig(
            getSystemConfigSuccess(), null,
            defaultErrorHandler, loadingQueue,
            true, license, url
        ).run()
    }

    /**
     * Stores the whole result for later reads of groupName, and copies the mode into Compose state
     * so the screen can react to it.
     */
    private fun getSystemConfigSuccess(): MsmCallback.Success<GetSystemConfigResult> =
        object : MsmCallback.Success<GetSystemConfigResult> {
            override fun onSuccess(it: GetSystemConfigResult) {
                systemConfig = it
                registrationMode.value = it.data.value.registrationMode
            }
        }

    /**
     * Sends updatePassword=false with an empty newPassword, and the account is saved with the
     * password just entered.
     */
    fun registerExistingUser(
        username: String, password: String, registerPassword: String,
        changePasswordState: (Boolean) -> Unit
    ) {
        registerExistingUserCall(
            username, password, registerPassword, false, "",
            changePasswordState, registerUserSuccess(password, true)
        )
    }

    /**
     * The stored account password is newPassword, not the current one, because the request asks
     * the server to change it (updatePassword=true).
     */
    fun registerExistingUserNewPassword(
        username: String, password: String, newPassword: String, registerPassword: String,
        changePasswordState: (Boolean) -> Unit
    ) {
        registerExistingUserCall(
            username, password, registerPassword, true, newPassword, changePasswordState,
            registerUserSuccess(newPassword, true)
        )
    }

    /**
     * Shared by both existing-user entry points. They differ only in the updatePassword flag, the
     * newPassword value and which password the success callback will store.
     */
    private fun registerExistingUserCall(
        username: String, password: String, registerPassword: String, updatePassword: Boolean,
        newPassword: String, changePasswordState: (Boolean) -> Unit,
        onSuccess: MsmCallback.Success<RegisterUserResult>,
    ) {
        RegisterExistingUser(
            onSuccess,
            registerExistingUserError(changePasswordState),
            defaultErrorHandler, loadingQueue,
            true, license, username, password, updatePassword, newPassword, "",
            registerPassword, url
        ).run()
    }

    /**
     * Builds the Account from the response's user data, this ViewModel's license and url, the
     * password handed in, and the config's groupName. It stores the license token, then saves the
     * account. goToMain=false lets the new-user passcode path save without leaving the screen.
     */
    fun registerUserSuccess(password: String, goToMain: Boolean): MsmCallback.Success<RegisterUserResult> =
        object : MsmCallback.Success<RegisterUserResult> {
            override fun onSuccess(registerExistingUserResponse: RegisterUserResult) {
                val account = Account(
                    license,
                    registerExistingUserResponse.data.value.contactId,
                    registerExistingUserResponse.data.value.themeLight,
                    password,
                    systemConfig.data.groupName,
                    registerExistingUserResponse.data.value.themeColor,
                    url,
                    registerExistingUserResponse.data.value.userName,
                    8,
                )
                // The response token is stored under the account's license, before the account
                // itself is saved.
                DataAccess.Config().insertLicenseToken(
                    LicenseToken(
                        account.license,
                        registerExistingUserResponse.data.token
                    )
                )
                saveAccount(account, goToMain)
            }
        }

    /**
     * Sorts the handled codes into three outcomes: dismiss and stay on the form, leave to the
     * accounts screen, or dismiss and switch the caller into change-password mode. Returning true
     * marks the code as handled here.
     */
    private fun registerExistingUserError(changePasswordState: (Boolean) -> Unit) = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            when (it) {
                ResultCodes.InvalidContactRegistrationPassword,
                ResultCodes.PasswordReuse,
                ResultCodes.LoginOrPasswordIncorrect,
                -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") {
                            dialogState.dismiss()
                        }
                    )
                    return true
                }

                ResultCodes.AddLicenseNoDeviceForContact,
                ResultCodes.LoginInvalidGroup,
                ResultCodes.RegisterDeviceWrongUser,
                ResultCodes.LoginLockedOut,
                -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") {
                            appActions.appToAccounts()
                        }
                    )
                    return true
                }

                // The callback gets true only after the dialog is dismissed, so the
                // change-password UI appears once the user has read the message.
                ResultCodes.MustChangePassword,
                ResultCodes.LoginPasswordFailsComplexity,
                -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") {
                            dialogState.dismiss()
                            changePasswordState(true)
                        }
                    )
                    return true
                }

                else -> return false
            }
        }
    }

    /**
     * Saves the account, then makes its license current. usesSystemTheme is only ever set to true
     * here, and only when systemThemeAvailable() holds; it is never cleared.
     */
    private fun saveAccount(account: Account, goToMain: Boolean) {
        DataAccess.Config().saveAccount(account)
        DataAccess.Config().currentLicense = account.license
        Log.d("Saved", "FirstACCOUNT")
        if (systemThemeAvailable()) DataAccess.Config().usesSystemTheme = true
        if (goToMain) appActions.appToMain()
    }

    /**
     * The passcode is sent with the registration and also decides, in onRegisterNewUserSuccess,
     * whether a validation step follows. The Ringin channel is sent as its enum ordinal.
     */
    fun registerNewUser(
        username: String, password: String, registerPassword: String, displayName: String,
        passcode: String, navigateToEnterPasscode: (String) -> Unit,
    ) {
        val success = onRegisterNewUserSuccess(passcode, password, navigateToEnterPasscode)
        val e = onRegisterNewUserError()
        RegisterNewUser(
            success, e, defaultErrorHandler,
            loadingQueue, true, license, displayName, username, password, passcode,
            registerPassword,
            NotificationChannelDefinitions.Ringin.ordinal, url
        ).run()
    }

    /**
     * Both branches save the account and token through registerUserSuccess; they differ only in
     * when navigation to main happens.
     */
    private fun onRegisterNewUserSuccess(
        passcode: String, password: String, navigateToEnterPasscode: (String) -> Unit
    ) = object : MsmCallback.Success<RegisterUserResult> {
        override fun onSuccess(registerUserResult: RegisterUserResult) {
            // With a passcode, it is validated before moving on to the main screen
            if (passcode.isNotEmpty()) {
                registerUserSuccess(password, false).onSuccess(registerUserResult)
                // The token comes from the registration response, so the validation request is
                // bound to the account just created. If it succeeds, appToMain runs from
                // savePasscode.
                savePasscode(passcode, registerUserResult.data.token, navigateToEnterPasscode)
            } else {
                // An empty passcode skips validation, and the app goes straight to main after
                // saving.
                registerUserSuccess(password, true)
                    .onSuccess(registerUserResult)
            }
        }
    }

    /**
     * Codes tied to the device or the server send the user to the accounts screen. Input errors
     * such as duplicate names, complexity failures or invalid registration passwords only dismiss
     * the dialog, so the form can be corrected.
     */
    private fun onRegisterNewUserError() = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            when (it) {
                ResultCodes.RegisterDeviceWrongUser,
                ResultCodes.RegisterDeviceNoConnection,
                ResultCodes.DatabaseFull,
                -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") {
                            appActions.appToAccounts()
                        }
                    )
                    return true
                }

                ResultCodes.LoginPasswordFailsComplexity,
                ResultCodes.RegisterUserPasswordFailsComplexity,
                ResultCodes.RegisterUserDuplicateUser,
                ResultCodes.RegisterUserDuplicateName,
                ResultCodes.RegisterUserDuplicateUsername,
                ResultCodes.InvalidContactUsername,
                ResultCodes.InvalidContactRegistrationPassword,
                ResultCodes.InvalidDeviceRegistrationPassword,
                ResultCodes.RegisterUserEmptyName,
                ResultCodes.RegisterDeviceDuplicateName,
                ResultCodes.UserExistsForCustomer,
                ResultCodes.InvalidContactDisplayName,
                -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") {
                            dialogState.dismiss()
                        }
                    )
                    return true
                }

                else -> return false
            }
        }

    }

    /**
     * Entry point for retrying a passcode with a token kept from an earlier registration; it
     * behaves exactly like savePasscode.
     */
    fun enterPasscode(passcode: String, token: String, navigateToEnterPasscode: (String) -> Unit) {
        savePasscode(passcode, token, navigateToEnterPasscode)
    }

    /**
     * Note the argument order here: loadingQueue comes before defaultErrorHandler, unlike the
     * other requests. Success always goes to main. On a handled passcode error, the caller's
     * callback gets the same token so a retry can reuse it.
     */
    fun savePasscode(passcode: String, token: String, navigateToEnterPasscode: (String) -> Unit) {
        ValidatePasscodeRegistration(
            object : MsmCallback.Success<EmptyResult> {
                override fun onSuccess(it: EmptyResult) = appActions.appToMain()
            },
            passcodeError { navigateToEnterPasscode(token) },
            true, loadingQueue, defaultErrorHandler,
            token, license, passcode, url
        ).run()
    }

    private fun passcodeError(navigateToEnterPasscode: () -> Unit) = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            when (it) {
                ResultCodes.IncorrectPasscode,
                ResultCodes.PasscodeFailsComplexity,
                ResultCodes.PasscodeReuse,
                ResultCodes.PasscodeExpired,
                -> {
                    // Refreshes systemConfig and registrationMode before showing the dialog, for
                    // each of these four codes.
                    loadSystemConfig()
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") {
                            // Navigation runs before dismiss, so the passcode entry screen opens
                            // while this dialog is still being closed.
                            navigateToEnterPasscode()
                            dialogState.dismiss()
                        }
                    )
                    return true
                }

                // A lockout gives no retry: the only exit is the accounts screen.
                ResultCodes.PasscodeLockedOut -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") {
                            appActions.appToAccounts()
                        }
                    )
                    return true
                }

                else -> return false
            }
        }

    }

    /**
     * Password-based shared-device registration. Unlike the user flows, it saves no Account or
     * license token.
     */
    fun registerSharedDevice(
        username: String, password: String, phoneNumber: String
    ) {
        RegisterSharedDevice(
            registerSharedDeviceSuccess(), registerSharedDeviceError(),
            defaultErrorHandler, loadingQueue, true,
            license, username, password, phoneNumber, url
        ).run()
    }

    /**
     * Used by both shared-device flows. It clears all WebView cookies, ignoring the callback's
     * result, stores a SharedDeviceSetup for this license and url, and goes to main.
     */
    private fun registerSharedDeviceSuccess() = object : MsmCallback.Success<EmptyResult> {
        override fun onSuccess(it: EmptyResult) {
            CookieManager.getInstance().removeAllCookies { }
            DataAccess.Config().saveSharedDeviceSetup(SharedDeviceSetup(license, url, 8))
            appActions.appToMain()
        }
    }

    /**
     * Here LoginOrPasswordIncorrect only dismisses the dialog so the credentials can be
     * re-entered, while the SSO variant sends the user to the accounts screen.
     */
    private fun registerSharedDeviceError() = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            when (it) {
                ResultCodes.RegisterDeviceNoBinaryToken,
                ResultCodes.RegisterDeviceWrongUser,
                ResultCodes.NoGroup,
                ResultCodes.LicenseException,
                ResultCodes.NotPermitted,
                -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") {
                            // As in the SSO handler, these codes send the user back to the
                            // accounts screen.
                            appActions.appToAccounts()
                        }
                    )
                    return true
                }

                ResultCodes.LoginOrPasswordIncorrect -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") {
                            dialogState.dismiss()
                        }
                    )
                    return true
                }

                else -> return false
            }
        }

    }

    /**
     * Returns a callback that just forwards the SSO session token to the phone-number step.
     */
    fun ssoAdminLoginSuccess(navigateToPhoneNumber: (String) -> Unit): (String) -> Unit = { sessionToken ->
        navigateToPhoneNumber(sessionToken)
    }

    /**
     * The same as registerSharedDevice, but it authenticates with the session token instead of a
     * username and password.
     */
    fun registerSSOSharedDevice(phoneNumber: String, sessionToken: String) {
        RegisterSharedDeviceSso(
            registerSharedDeviceSuccess(), registerSsoSharedDeviceError(), defaultErrorHandler,
            loadingQueue, true, license, sessionToken, phoneNumber, url
        ).run()
    }

    private fun registerSsoSharedDeviceError() = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            // Cookies are cleared on every error code, before the when, including codes this
            // handler returns false for.
            CookieManager.getInstance().removeAllCookies { }
            when (it) {
                ResultCodes.SessionException,
                ResultCodes.RegisterDeviceNoBinaryToken,
                ResultCodes.RegisterDeviceWrongUser,
                ResultCodes.NoGroup,
                ResultCodes.LicenseException,
                ResultCodes.NotPermitted,
                ResultCodes.LoginOrPasswordIncorrect,
                -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") {
                            appActions.appToAccounts()
                        }
                    )
                    return true
                }

                else -> return false
            }
        }

    }

    /**
     * Returns a callback that logs in with the session token it receives, using this ViewModel's
     * license and url.
     */
    fun ssoUserLoginSuccess(): (String) -> Unit = { sessionToken ->
        SessionLogin(
            onSsoLoginSuccess(), onSsoLoginInfoError(), defaultErrorHandler, loadingQueue,
            true, license, sessionToken, url
        ).run()
    }

    private fun onSsoLoginSuccess() = object : MsmCallback.Success<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            // Saves one Account per license in the response, each with an empty password and the
            // license's systemName in place of a group name. The user fields are shared across all
            // of them.
            DataAccess.Config().saveAccountsForCustomer(loginResult.data.licenses.map {
                Account(
                    it.license,
                    loginResult.data.value.contactId,
                    loginResult.data.value.themeLight,
                    "",
                    it.systemName,
                    loginResult.data.value.themeColor,
                    url,
                    loginResult.data.value.userName,
                    8,
                )
            })
            // The current license is this ViewModel's license, not one taken from the response
            // list.
            DataAccess.Config().currentLicense = license
            appActions.appToMain()
        }
    }

    /**
     * Every handled code ends on the accounts screen; no SSO login error keeps the user here.
     */
    private fun onSsoLoginInfoError() = object : MsmCallback.MsmError {
        override fun resultCodeError(error: ResultCodes): Boolean {
            when (error) {
                ResultCodes.LoginLockedOut,
                ResultCodes.LoginInvalidGroup,
                ResultCodes.LoginInvalidDevice,
                ResultCodes.ContactInactive,
                -> {
                    dialogState.setDialogResultCode(
                        error,
                        null,
                        DialogButton("Ok") {
                            appActions.appToAccounts()
                        }
                    )
                    return true
                }

                else -> return false
            }
        }

    }
}
