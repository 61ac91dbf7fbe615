/*
 * Drives account registration against one server URL and license. Construction immediately
 * requests the system configuration, which fills registrationMode for the UI and supplies the
 * group name used when building accounts. Each public flow (existing user, new user, shared device
 * by password or SSO, SSO user login) hands RegistrationRepo a freshly built success callback and
 * error callback. Success paths write to DataAccess.Config and navigate to the main app as their
 * last step. Error callbacks show a dialog on the shared dialogState for the result codes they
 * list and return true, and return false for every other code.
 */
package com.tallera.secure70.screens.registration.setupAccount

import android.util.Log
import android.webkit.CookieManager
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.composables.systemThemeAvailable
import com.tallera.common.constants.SupportedApiVersions
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.RegistrationModes
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.LicenseToken
import com.tallera.common.models.MsmDialogState
import com.tallera.common.models.SharedDeviceSetup
import com.tallera.common.utils.LoadingQueue
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.secure70.networking.resultClasses.GetSystemConfigResult
import com.tallera.secure70.networking.resultClasses.LoginResult
import com.tallera.secure70.networking.resultClasses.RegisterUserResult
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.utils.MsmCallback
import com.tallera.secure70.repositories.RegistrationRepo

/**
 * The repo receives url and license when the view model is constructed, so reassigning these vars
 * later does not change the repo's copies, although later calls here pass the current license
 * explicitly.
 */
class SetupAccountViewModel(var url: String, var license: String, val appActions: AppActionsViewModel) : ViewModel() {

    /**
     * Shared by every error callback below and by the default error handler, so only one dialog is
     * shown at a time.
     */
    val dialogState = MsmDialogState()
    /**
     * The default handler is given a reference to appToAccounts and this dialog state.
     */
    private val defaultErrorHandler = commonDefaultErrorHandler(appActions::appToAccounts, dialogState)
    val loadingQueue = LoadingQueue()
    /**
     * Property initializers run top to bottom, so this must stay below dialogState, loadingQueue
     * and defaultErrorHandler, which it consumes.
     */
    private val registrationRepo = RegistrationRepo(
        url, license, loadingQueue, defaultErrorHandler
    )

    /**
     * Stays null until the system config call succeeds, so observers must handle the null case.
     */
    val registrationMode = mutableStateOf<RegistrationModes?>(null)

    /**
     * Read by registerUserSuccess, so a registration success that arrives before the config
     * success throws UninitializedPropertyAccessException.
     */
    lateinit var systemConfig: GetSystemConfigResult

    init {
        // Runs after all property initializers above, so registrationRepo already exists here.
        loadSystemConfig()
    }

    /*
    METHODS
     */

    private fun loadSystemConfig() {
        // Only a success callback is given here, so failures go to whatever handling the repo
        // applies.
        registrationRepo.getSystemConfig(getSystemConfigSuccess())
    }

    private fun getSystemConfigSuccess() = object : MsmCallback.Success<GetSystemConfigResult> {
        override fun onSuccess(it: GetSystemConfigResult) {
            systemConfig = it
            registrationMode.value = it.value.registrationMode
        }
    }

    /*
        FLOWS
     */

    // Brukeren vil logge seg på med brukernavn og passord
    fun registerExistingUser(username: String, password: String,registerPassword: String, changePasswordState: (Boolean) -> Unit) {
        // The entered password is what gets stored on the account, and updatePassword is false
        // with an empty new password.
        registerExistingUserCall(username, password , registerPassword, false, "", changePasswordState, registerUserSuccess(password))
    }

    // Brukeren vil endre passordet sitt
    fun registerExistingUserNewPassword(username: String, password: String, newPassword: String,registerPassword: String, changePasswordState: (Boolean) -> Unit) {
        // The success callback is built with newPassword, so the saved account holds the changed
        // password rather than the old one.
        registerExistingUserCall(username, password, registerPassword, true, newPassword, changePasswordState, registerUserSuccess(newPassword))
    }

    private fun registerExistingUserCall(username: String, password: String, registerPassword: String, updatePassword: Boolean, newPassword: String, changePasswordState: (Boolean) -> Unit, onSuccess: MsmCallback.Success<RegisterUserResult>) {
        // A new error callback is built per call around changePasswordState, so the dialog can
        // switch the calling screen into change-password mode.
        registrationRepo.registerExistingUser(onSuccess, registerExistingUserError(changePasswordState), true, license, username, password, updatePassword, newPassword, "", registerPassword)
    }

    /**
     * Used by both the existing-user and new-user flows; password is whichever value the caller
     * chose to persist.
     */
    private fun registerUserSuccess(password: String) = object : MsmCallback.Success<RegisterUserResult> {
        override fun onSuccess(registerExistingUserResponse: RegisterUserResult) {
            // The web service version is fixed to API_9, and systemName comes from the lateinit
            // systemConfig.
            val account = Account(
                license = license,
                contactId = registerExistingUserResponse.value.contactId,
                webserviceVersion = SupportedApiVersions.API_9.version,
                isLight = registerExistingUserResponse.value.themeLight,
                password = password, // TODO: Don't save password
                systemName = systemConfig.groupName,
                themeColor = registerExistingUserResponse.value.themeColor,
                url = url,
                username = registerExistingUserResponse.value.userName
            )
            // The token is stored under the account's license before saveAccount navigates away.
            DataAccess.Config().insertLicenseToken(LicenseToken(account.license, registerExistingUserResponse.token))
            saveAccount(account)
        }
    }

    private fun registerExistingUserError(changePasswordState: (Boolean) -> Unit) = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            when (it) {
                // Both codes leave the user on this screen: Ok closes the dialog and then calls
                // changePasswordState(true) so a new password can be entered.
                ResultCodes.LoginPasswordFailsComplexity,
                ResultCodes.MustChangePassword -> {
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
                // These codes are final for this setup, so Ok returns to the accounts screen
                // without dismissing the dialog first.
                ResultCodes.AddLicenseNoDeviceForContact,
                ResultCodes.LoginLockedOut,
                ResultCodes.LoginInvalidGroup,
                ResultCodes.RegisterDeviceWrongUser -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") {
                            appActions.appToAccounts()
                        }
                    )
                    return true
                }
                // Input mistakes the user can retry: Ok only closes the dialog.
                ResultCodes.LoginOrPasswordIncorrect,
                ResultCodes.PasswordReuse,
                ResultCodes.InvalidContactRegistrationPassword -> {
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
     * Steps run in order so the account, current license and theme flag are all stored before
     * appToMain is called.
     */
    private fun saveAccount(account: Account) {
        DataAccess.Config().saveAccount(account)
        DataAccess.Config().currentLicense = account.license
        Log.d("Saved", "FirstACCOUNT")
        // Only ever sets the flag to true; when the system theme is unavailable, the stored value
        // is left as it was.
        if(systemThemeAvailable()){
            DataAccess.Config().usesSystemTheme = true
        }
        appActions.appToMain()
    }

    // Brukeren vil lage et brukernavn og passord
    fun registerNewUser(username: String, password: String, registerPassword: String, displayName: String, passcode: String) {
        // The same success callback as the existing-user flow, given the entered password.
        registrationRepo.registerNewUser(registerUserSuccess(password), onRegisterNewUserError(), true, license, displayName, username, password, passcode, registerPassword)
    }

    private fun onRegisterNewUserError() = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            when (it) {
                // Validation, duplicate and complexity failures keep the user on the form, with Ok
                // just closing the dialog.
                ResultCodes.RegisterUserEmptyName,
                ResultCodes.LoginPasswordFailsComplexity,
                ResultCodes.InvalidContactRegistrationPassword,
                ResultCodes.RegisterUserPasswordFailsComplexity,
                ResultCodes.InvalidContactDisplayName,
                ResultCodes.InvalidContactUsername,
                ResultCodes.RegisterDeviceDuplicateName,
                ResultCodes.RegisterUserDuplicateName,
                ResultCodes.RegisterUserDuplicateUser,
                ResultCodes.InvalidDeviceRegistrationPassword,
                ResultCodes.RegisterUserDuplicateUsername,
                ResultCodes.PasscodeFailsComplexity,
                ResultCodes.UserExistsForCustomer -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        DialogButton("Ok") {
                            dialogState.dismiss()
                        }
                    )
                    return true
                }
                // Failures the form cannot fix: Ok returns to the accounts screen.
                ResultCodes.DatabaseFull,
                ResultCodes.RegisterDeviceWrongUser,
                ResultCodes.RegisterDeviceNoConnection -> {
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

    // Admin vil logge seg på som shared devices
    fun registerSharedDevice(username: String, password: String, phoneNumber: String) {
        // Password-based shared-device setup; the result is a ResultCodeResult, so no account or
        // token is created.
        registrationRepo.registerSharedDevice(registerSharedDeviceSuccess(), registerSharedDeviceError(), true, license, username, password, phoneNumber)
    }

    /**
     * Shared by the password and SSO shared-device flows.
     */
    private fun registerSharedDeviceSuccess() = object : MsmCallback.Success<ResultCodeResult> {
        override fun onSuccess(it: ResultCodeResult) {
            // Clear cookies for the client
            CookieManager.getInstance().removeAllCookies { }
            // Stores a SharedDeviceSetup instead of an Account, with the fixed API_9 version, then
            // navigates to main.
            DataAccess.Config().saveSharedDeviceSetup(SharedDeviceSetup(license = license, webServiceUrl = url, webServiceVersion = SupportedApiVersions.API_9.version))
            appActions.appToMain()
        }
    }

    private fun registerSharedDeviceError() = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            when (it) {
                // Only wrong credentials allow a retry on this screen; every other listed code
                // leaves it.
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
                // Ok returns to the accounts screen for all five codes.
                ResultCodes.LicenseException,
                ResultCodes.NotPermitted,
                ResultCodes.RegisterDeviceWrongUser,
                ResultCodes.RegisterDeviceNoBinaryToken,
                ResultCodes.NoGroup -> {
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
     * The returned lambda only forwards the session token to navigateToPhoneNumber, which is
     * expected to lead to registerSSOSharedDevice with a phone number.
     */
    fun ssoAdminLoginSuccess(navigateToPhoneNumber: (String) -> Unit): (String) -> Unit {
        return { sessionToken ->
            navigateToPhoneNumber(sessionToken)
        }
    }

    /**
     * Reuses the password flow's success callback, so both shared-device flows persist the same
     * setup.
     */
    fun registerSSOSharedDevice(phoneNumber: String, sessionToken: String) {
        registrationRepo.registerSharedDeviceSso(
            registerSharedDeviceSuccess(),
            registerSsoSharedDeviceError(),
            true,
            license,
            sessionToken,
            phoneNumber
        )
    }

    /**
     * Cookies are cleared before the when, so this happens for every result code, including those
     * that return false.
     */
    private fun registerSsoSharedDeviceError() = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            // Clear cookies for the client
            CookieManager.getInstance().removeAllCookies { }
            when (it) {
                ResultCodes.LoginOrPasswordIncorrect,
                ResultCodes.NoGroup,
                ResultCodes.LicenseException,
                ResultCodes.NotPermitted,
                ResultCodes.SessionException,
                ResultCodes.RegisterDeviceNoBinaryToken,
                ResultCodes.RegisterDeviceWrongUser -> {
                    // Every listed code sends the user back to the accounts screen on Ok.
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

    // User wants to log in
    fun ssoUserLoginSuccess(): (String) -> Unit = { sessionToken ->
        registrationRepo.sessionLogin(
            onSsoLoginSuccess(),
            onSsoLoginInfoError(),
            true,
            sessionToken
        )
    }

    /**
     * Success path of the lambda from ssoUserLoginSuccess, which passes the SSO session token to
     * sessionLogin.
     */
    private fun onSsoLoginSuccess() = object : MsmCallback.Success<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            // One Account per entry in loginResult.licenses, each with an empty password and the
            // same user fields; for example two licenses give two accounts sharing contactId,
            // username and theme, differing only in systemName and license.
            DataAccess.Config().saveAccountsForCustomer(
                loginResult.licenses.map { license ->
                    Account(
                        systemName = license.systemName,
                        license = license.license,
                        isLight = loginResult.value.themeLight,
                        contactId = loginResult.value.contactId,
                        password = "",
                        themeColor = loginResult.value.themeColor,
                        url = url,
                        username = loginResult.value.userName,
                        webserviceVersion = SupportedApiVersions.API_9.version
                    )
                }
            )
            // The token is stored only for this view model's license, and that license becomes
            // current even if it is not among loginResult.licenses.
            DataAccess.Config().insertLicenseToken((LicenseToken(license, loginResult.token)))
            DataAccess.Config().currentLicense = license
            appActions.appToMain()
        }
    }

    /**
     * All four codes send the user back to the accounts screen on Ok.
     */
    private fun onSsoLoginInfoError() = object : MsmCallback.MsmError {
        override fun resultCodeError(error: ResultCodes): Boolean {
            when (error) {
                ResultCodes.LoginInvalidDevice,
                ResultCodes.LoginInvalidGroup,
                ResultCodes.LoginLockedOut,
                ResultCodes.ContactInactive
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

    /**
     * Lets ViewModelProvider create this view model with constructor arguments, which the default
     * factory cannot supply.
     */
    companion object {
        fun factory(
            url: String,
            license: String,
            appActions: AppActionsViewModel,
        ) = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The requested modelClass is not checked; a SetupAccountViewModel is always
                // returned and cast to T.
                @Suppress("UNCHECKED_CAST")
                return SetupAccountViewModel(
                    url,
                    license,
                    appActions
                ) as T
            }
        }
    }
}
