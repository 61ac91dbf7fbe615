/*
 * Drives the login sequence for one stored account. It fetches the system configuration, then
 * either reuses a saved license token and logs in, or obtains a fresh token through a standard
 * login or an SSO screen, and finally checks credential expiry before marking the view model as
 * released. Every successful login passes through one shared success callback that stores the
 * result, adopts the server configuration, saves one account entry per license and records the
 * token. Error callbacks map result codes to dialogs or inline errors and report whether they
 * handled the code, while a main-thread collector keeps the theme flows in step with the latest
 * login result.
 */
package com.tallera.secure68

import androidx.lifecycle.ViewModel

import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.AuthModes
import com.tallera.common.enums.ResultCodes
import com.tallera.common.enums.SSOLoginType
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.LicenseToken
import com.tallera.common.theme.ThemeOptions
import com.tallera.secure68.networking.base.RequestQueue
import com.tallera.secure68.networking.responseClasses.GetSystemConfigResult
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.responseClasses.SystemConfig
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.repositories.LoginRepo
import com.tallera.secure68.utils.ChangePassword
import com.tallera.secure68.utils.MsmToken

import java.util.Date

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * systemConfig and loginResult are lateinit and are first assigned inside network callbacks.
 * Members that read them, such as initialLogin, getToken, checkExpirations and SSO, must only run
 * after those callbacks have fired, or Kotlin throws UninitializedPropertyAccessException.
 */
class LoginViewModel(
    private val account: Account,
    private val actions: Actions,
) : ViewModel() {
    val token = MsmToken()
    /**
     * The queue shares this token object and receives a reference to getToken, which reruns the
     * mode-specific login: a silent standard login for MSM, or the SSO screen for SSO.
     */
    val requestQueue = RequestQueue(
        actions.defaultErrorHandler, actions.loadingQueue, token, ::getToken, account.url
    )
    val loginRepo = LoginRepo(account, requestQueue)

    /**
     * Stays false until a login has completed and expiry checks have run; it is exposed only
     * through isReleaseInitialized().
     */
    private val isReleaseInitialized = MutableStateFlow(false)
    lateinit var loginResult: MutableStateFlow<LoginResult>
    lateinit var systemConfig: SystemConfig
    val theme = MutableStateFlow(account.themeColor)
    /**
     * MainScope is not tied to the ViewModel lifecycle, so onCleared must cancel it to stop the
     * theme collector started in setLoginResult.
     */
    private val themeScope = MainScope()
    /**
     * account.isLight is used as an ordinal into ThemeOptions, so a value of 1 selects the second
     * option; the system theme setting overrides the stored value.
     */
    val lightDark = MutableStateFlow(
        if (DataAccess.Config().usesSystemTheme) ThemeOptions.System
        else ThemeOptions.values()[account.isLight]
    )

    init {
        // Runs on construction, so the whole login chain starts as soon as the view model exists.
        loginRepo.getSystemConfig(getSystemCompleteSuccess())
    }

    fun isReleaseInitialized(): MutableStateFlow<Boolean> {
        return isReleaseInitialized
    }

    /**
     * Called only as the onComplete of a successful login, so loginResult is initialized by the
     * time checkExpirations reads it. The flag is raised before the passcode screen is requested.
     */
    private fun releaseInitialized() {
        checkExpirations()
        isReleaseInitialized.value = true
        if (loginResult.value.data.hasPasscode || loginResult.value.data.passcodeRequired) actions.showPasscode(
            true
        )
    }

    private fun getSystemCompleteSuccess(): MsmCallback.Success<GetSystemConfigResult> =
        object : MsmCallback.Success<GetSystemConfigResult> {
            override fun onSuccess(it: GetSystemConfigResult) {
                systemConfig = it.data.value
                // A stored token for this license skips fresh credentials, so the initial login
                // runs with that token. Without one, getToken obtains a token first; both paths
                // end in releaseInitialized.
                DataAccess.Config().getLicenseToken(account.license)?.let { licenseToken ->
                    token.setTokenValue(licenseToken.token)
                    initialLogin { releaseInitialized() }
                } ?: getToken { releaseInitialized() }
            }
        }

    fun getLoginInfo(showLoading: Boolean, onComplete: () -> Unit) {
        loginRepo.getLoginInfo(showLoading, onLoginSuccess(onComplete), onLoginError())
    }

    private fun standardLogin(showLoading: Boolean, onComplete: () -> Unit) {
        loginRepo.standardLogin(showLoading, onLoginSuccess(onComplete), onLoginError())
    }

    /**
     * Authentication modes other than MSM and SSO do nothing, so onComplete never runs and the
     * release flag stays false.
     */
    private fun initialLogin(onComplete: () -> Unit) {
        when (systemConfig.authenticationMode) {
            AuthModes.MSM -> standardLogin(true, onComplete)
            AuthModes.SSO -> getLoginInfo(true, onComplete)
            else -> {}
        }
    }

    /**
     * Unlike initialLogin, the MSM branch runs without the loading indicator, and the SSO branch
     * opens the SSO screen instead of fetching login info.
     */
    private fun getToken(onComplete: () -> Unit) {
        when (systemConfig.authenticationMode) {
            AuthModes.MSM -> standardLogin(false, onComplete)
            AuthModes.SSO -> goToSsoLogin(onComplete)
            else -> {}
        }
    }

    private fun goToSsoLogin(onComplete: () -> Unit) {
        // A shared device uses the SharedDevice login type; every other device uses the Contact
        // type.
        if (DataAccess.Config().isSharedDevice) SSO(onComplete, SSOLoginType.SharedDevice).show()
        else SSO(onComplete, SSOLoginType.Contact).show()
    }

    /**
     * Runs once an SSO session login succeeds. It only invokes the callback it was given.
     */
    fun ssoUserLoginSuccess(onComplete: () -> Unit) {
        onComplete()
    }

    /**
     * Every login path funnels through here. updateStoredPassword is set only by password entry
     * and password change, so account.password changes only after the server accepts the new
     * value.
     */
    private fun onLoginSuccess(
        onComplete: () -> Unit, updateStoredPassword: String? = null
    ): MsmCallback.Success<LoginResult> = object : MsmCallback.Success<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            setLoginResult(loginResult)
            // The configuration returned with the login replaces the one fetched at startup.
            systemConfig = loginResult.data.configuration
            updateStoredPassword?.let { account.password = it }
            // Saves one Account per license in the result. Each copies password, url and
            // webserviceVersion from the current account and takes contactId and username from the
            // login data, so all licenses share the same credentials.
            DataAccess.Config().saveAccountsForCustomer(
                loginResult.data.licenses.map {
                    Account(
                        license = it.license,
                        contactId = loginResult.data.value.contactId,
                        isLight = it.themeLight,
                        password = account.password,
                        systemName = it.systemName,
                        themeColor = it.themeColor,
                        url = account.url,
                        username = loginResult.data.value.userName,
                        webserviceVersion = account.webserviceVersion
                    )
                })
            DataAccess.Config().currentLicense = account.license
            // The token is persisted under the current license, so the next start finds it in
            // getSystemCompleteSuccess and skips the credential prompt.
            DataAccess.Config().insertLicenseToken(
                LicenseToken(
                    account.license, loginResult.data.token
                )
            )
            token.setTokenValue(loginResult.data.token)
            // onComplete runs last, so anything it triggers sees the stored result, configuration
            // and token.
            onComplete()
        }
    }

    /**
     * Returns true when a code is handled with a dialog here; false leaves the code to whichever
     * caller falls back on it.
     */
    fun onLoginError(): MsmCallback.MsmError = object : MsmCallback.MsmError {
        override fun resultCodeError(error: ResultCodes): Boolean {
            return when (error) {
                ResultCodes.PasswordExpired,
                ResultCodes.LoginPasswordFailsComplexity,
                ResultCodes.MustChangePassword,
                -> {
                    actions.dialogState.setDialogResultCode(
                        error, null, DialogButton("Ok") {
                            // The system configuration is fetched again before the password-update
                            // screen opens, so that screen reads fresh settings.
                            loginRepo.getSystemConfig(object :
                                MsmCallback.Success<GetSystemConfigResult> {
                                override fun onSuccess(it: GetSystemConfigResult) {
                                    systemConfig = it.data.value
                                    actions.releaseToUpdatePassword()
                                    actions.dialogState.dismiss()
                                }
                            })
                        })
                    true
                }
                // Wrong credentials send the user back to password entry instead of retrying with
                // the stored password.
                ResultCodes.LoginOrPasswordIncorrect -> {
                    actions.dialogState.setDialogResultCode(
                        error, null, DialogButton("Ok") {
                            actions.releaseToEnterPassword()
                            actions.dialogState.dismiss()
                        })
                    true
                }
                ResultCodes.LoginInvalidGroup,
                ResultCodes.LoginInvalidDevice,
                ResultCodes.InvalidAuthenticationMode,
                ResultCodes.LoginLockedOut,
                ResultCodes.ContactInactive,
                -> {
                    // These codes cannot be fixed by re-entering credentials, so the only button
                    // leads back to the account list; it does not dismiss the dialog itself.
                    actions.dialogState.setDialogResultCode(
                        error,
                        null,
                        DialogButton("Accounts") { actions.appToAccounts() })
                    true
                }
                else -> false
            }
        }
    }

    /**
     * The typed password is passed as updateStoredPassword, so it is saved only if this login
     * succeeds.
     */
    fun enterPassword(password: String, onError: MsmCallback.MsmError, onComplete: () -> Unit) {
        loginRepo.enterPassword(password, onLoginSuccess(onComplete, password),
            object : MsmCallback.MsmError {
                override fun resultCodeError(it: ResultCodes): Boolean {
                    // The caller's handler gets the first chance at a code; only codes it rejects
                    // reach the shared dialogs in onLoginError.
                    if (onError.resultCodeError(it)) return true
                    return onLoginError().resultCodeError(it)
                }
            })
    }

    /**
     * Each call builds a new ChangePassword whose success path stores newPassword on the account
     * and re-runs the shared login bookkeeping.
     */
    fun changePassword() = object : ChangePassword {
        override fun change(
            oldPassword: String,
            newPassword: String,
            setError: (ResultCodes) -> Unit,
            onComplete: () -> Unit
        ) {
            loginRepo.updateLoginPassword(
                oldPassword,
                newPassword,
                changePasswordError(setError),
                onLoginSuccess(onComplete, newPassword)
            )
        }
    }

    /**
     * Password-form errors, including a failed complexity check, go to setError for inline display
     * instead of the dialog that onLoginError would show. Every other code falls through to
     * onLoginError.
     */
    private fun changePasswordError(setError: (ResultCodes) -> Unit): MsmCallback.MsmError =
        object : MsmCallback.MsmError {
            override fun resultCodeError(error: ResultCodes): Boolean {
                return when (error) {
                    ResultCodes.LoginOrPasswordIncorrect,
                    ResultCodes.PasswordReuse,
                    ResultCodes.LoginPasswordFailsComplexity,
                    -> {
                        setError(error)
                        true
                    }
                    else -> onLoginError().resultCodeError(error)
                }
            }

        }

    /**
     * The first call creates the flow and starts one collector; later calls only replace the
     * value, so the collector is never started twice.
     */
    private fun setLoginResult(loginResult: LoginResult) {
        if (this::loginResult.isInitialized) this.loginResult.value = loginResult
        else {
            this.loginResult = MutableStateFlow(loginResult)
            this.loginResult.onEach {
                // The theme is copied from the latest login data whenever it differs from the
                // current value.
                if (it.data.value.themeColor != theme.value) {
                    theme.value = it.data.value.themeColor
                }
                // Light/dark changes only when the system theme is off. themeLight is compared
                // with, and used as, a ThemeOptions ordinal.
                if (
                    it.data.value.themeLight != lightDark.value.ordinal &&
                    !DataAccess.Config().usesSystemTheme
                ) {
                    lightDark.value = ThemeOptions.values()[it.data.value.themeLight]
                }
            }.launchIn(themeScope)
        }
    }

    override fun onCleared() {
        // Cancelling first stops the theme collector before the ViewModel finishes clearing.
        themeScope.cancel()
        super.onCleared()
    }

    /**
     * The password is always checked; the passcode is checked only when the account has one. If
     * both are in a warning window, one combined dialog is shown, otherwise a dialog for whichever
     * one is.
     */
    private fun checkExpirations() {
        val needsPassword = checkPasswordExpiration()
        val needsPasscode = if (loginResult.value.data.hasPasscode) checkPasscodeExpiration()
        else null
        // A true flag implies the matching count is non-null and above zero, which the later
        // non-null assertions and the singular "day" for a count of 1 rely on.
        val passDay = (needsPassword ?: 0) > 0
        val passcodeDay = (needsPasscode ?: 0) > 0
        if (passDay && passcodeDay) actions.dialogState.setDialog(
            title = "Credentials will Expire Soon",
            text = "Your Password will expire in $needsPassword ${if (needsPassword!! > 1) "days" else "day"} and your Passcode will expire in $needsPasscode ${if (needsPasscode!! > 1) "days" else "day"}. Please go to settings to update your credentials",
            leftButton = DialogButton("No Thanks") { actions.dialogState.dismiss() },
            rightButton = DialogButton("Settings") {
                actions.dialogState.dismiss()
                actions.navigateToSettings()
            }
        )
        else if (passDay) actions.dialogState.setDialog(
            title = "Password will Expire Soon",
            text = "Your Password will expire in $needsPassword ${if (needsPassword!! > 1) "days" else "day"}. Would you like to reset it now?",
            leftButton = DialogButton("No Thanks") { actions.dialogState.dismiss() },
            rightButton = DialogButton("Reset Password") {
                actions.dialogState.dismiss()
                actions.releaseToUpdatePassword()
            },
        )
        else if (passcodeDay) actions.dialogState.setDialog(
            title = "Passcode will Expire Soon",
            text = "Your Passcode will expire in $needsPasscode ${if (needsPasscode!! > 1) "days" else "day"}. Would you like to reset it now?",
            leftButton = DialogButton("No Thanks") { actions.dialogState.dismiss() },
            rightButton = DialogButton("Reset Passcode") {
                actions.dialogState.dismiss()
                actions.navigateToUpdatePasscode()
            },
        )
    }

    private fun checkPasswordExpiration(): Int? {
        val lastChanged = loginResult.value.data.value.passwordUpdateUTC
        val expire = systemConfig.passwordComplexity.expirationDays
        // Expiry is the last change time plus expirationDays. The Int days are multiplied by a
        // Long constant, so the arithmetic is done in Long; for example, 90 days adds
        // 7,776,000,000 ms.
        val expiredUTC = Date(lastChanged.time + expire * MillisecondsInDay)
        return checkThresholds(expiredUTC, expire)
    }

    private fun checkPasscodeExpiration(): Int? {
        val lastChanged = loginResult.value.data.value.passcodeUpdateUTC
        val expire = systemConfig.passcodeComplexity.expirationDays
        val expiredUTC = Date(lastChanged.time + expire * MillisecondsInDay)
        return checkThresholds(expiredUTC, expire)
    }

    // Returns the days left to warn about when now falls in a warning window before expiry, else null.
    private fun checkThresholds(expiredUTC: Date, expire: Int): Int? {
        // Integer division: 90 days gives an interval of 9, and 45 gives 4. A value of 0 means no
        // expiry, so it returns null at once.
        val interval = expire / 10
        if (expire == 0) return null
        // Only policies of 40 days or more get the early window, from interval days before expiry
        // to 3 days before. The value returned is the interval itself, not the exact days left:
        // with 90 days, any moment 9 to 3 days before expiry returns 9.
        if (expire >= 40 && insideThreshold(
                Date(expiredUTC.time - interval * MillisecondsInDay),
                Date(expiredUTC.time - 3 * MillisecondsInDay)
            )
        ) return interval
        // The last three days are split into one-day windows returning 3, 2 and 1. Before the
        // first window or after expiry, the result is null.
        if (insideThreshold(
                Date(expiredUTC.time - 3 * MillisecondsInDay),
                Date(expiredUTC.time - 2 * MillisecondsInDay)
            )
        ) return 3
        if (insideThreshold(
                Date(expiredUTC.time - 2 * MillisecondsInDay),
                Date(expiredUTC.time - MillisecondsInDay)
            )
        ) return 2
        if (insideThreshold(Date(expiredUTC.time - MillisecondsInDay), expiredUTC)) return 1
        return null
    }

    /**
     * Both bounds are exclusive, and a start that is not before the end never matches. Each Date()
     * call reads the clock separately.
     */
    private fun insideThreshold(thresholdUTC: Date, expiredUTC: Date): Boolean {
        return thresholdUTC.before(expiredUTC) && Date().after(thresholdUTC) && Date().before(
            expiredUTC
        )
    }

    /**
     * Building an instance reads systemConfig, so it may only be created after the configuration
     * has been loaded.
     */
    inner class SSO(val onComplete: () -> Unit, val loginType: SSOLoginType) {
        val authResource = systemConfig.authenticationResource
        fun show() {
            actions.showSso(this)
        }

        /**
         * The returned callback hides the SSO screen by passing null, then exchanges the session
         * token for a login. Success goes through the shared bookkeeping before the stored
         * onComplete runs.
         */
        fun onSsoSuccess(): (String) -> Unit = { sessionToken: String ->
            actions.showSso(null);
            loginRepo.ssoSessionLogin(
                onLoginSuccess({ ssoUserLoginSuccess(onComplete) }),
                onLoginError(),
                sessionToken
            )
        }


    }

    companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds in one day.
         */
        private const val MillisecondsInDay = 86400000L
    }
}
