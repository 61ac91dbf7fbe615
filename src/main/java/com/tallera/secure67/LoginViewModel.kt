/*
 * Drives the login flow for one stored account: it fetches the system configuration, logs in with
 * either a stored license token or a silent login, then checks whether the password or passcode is
 * about to expire and asks the UI to prompt. Login success handlers persist the account, license
 * and token, and they replace systemConfig with the configuration returned by the login. Error
 * handlers map result codes to dialogs through actions. loginResult and systemConfig are lateinit
 * and are first filled by these callbacks, so releaseInitialized and the expiration checks may run
 * only after a successful login. Theme state is mirrored between account and two flows collected
 * in themeScope, which onCleared cancels.
 */
package com.tallera.secure67

import androidx.lifecycle.ViewModel
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.LicenseToken
import com.tallera.common.theme.ThemeOptions
import com.tallera.secure67.networking.base.RequestQueue
import com.tallera.secure67.networking.responseClasses.GetSystemConfigResult
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.networking.responseClasses.SystemConfig
import com.tallera.secure67.networking.utils.MsmCallback
import com.tallera.secure67.repositories.LoginRepo
import com.tallera.secure67.utils.ChangePassword
import com.tallera.secure67.utils.MsmToken
import java.util.Date
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Takes the account to log in and the Actions used for dialogs and navigation. token, requestQueue
 * and loginRepo are built in this order because each one uses the one before it.
 */
class LoginViewModel(private val account: Account, internal val actions: Actions) : ViewModel() {
    val token = MsmToken()
    /**
     * Created on the first successful login by setLoginResult, so reading it before that throws.
     */
    lateinit var loginResult: MutableStateFlow<LoginResult>
    /**
     * Set by the system config callbacks and overwritten by every successful login with the
     * configuration in the login result.
     */
    lateinit var systemConfig: SystemConfig
    /**
     * The queue is given getToken, which logs in again without the loading indicator.
     */
    val requestQueue =
        RequestQueue(actions.defaultErrorHandler, actions.loadingQueue, token, ::getToken, account.url)
    val loginRepo = LoginRepo(account, requestQueue)
    val theme = MutableStateFlow(account.themeColor)
    private val themeScope = MainScope()
    /**
     * Unless the config says to follow the system theme, the account's isLight is used directly as
     * an index into ThemeOptions.
     */
    val lightDark = MutableStateFlow<ThemeOptions>(
        if (DataAccess.Config().usesSystemTheme)
            ThemeOptions.System
        else
            ThemeOptions.values()[account.isLight]
    )
    /**
     * Becomes true once releaseInitialized has run after a successful login.
     */
    val isReleaseInitialized = MutableStateFlow(false)

    init {
        // Starts the whole sequence at construction; the lateinit fields stay unset until this
        // callback chain and a login succeed.
        loginRepo.getSystemConfig(getSystemCompleteSuccess())
    }

    internal fun releaseInitialized() {
        // Runs before the passcode prompt and reads both loginResult and systemConfig, which are
        // set by this point.
        checkExpirations()
        isReleaseInitialized.value = true
        if (loginResult.value.data.hasPasscode || loginResult.value.data.passcodeRequired)
            actions.showPasscode(true)
    }

    private fun getSystemCompleteSuccess() = object : MsmCallback.Success<GetSystemConfigResult> {
        override fun onSuccess(result: GetSystemConfigResult) {
            systemConfig = result.data.value
            val accessToken = DataAccess.Config().getLicenseToken(account.license)
            // With no stored token for this license, log in silently; with one, reuse it and do a
            // login that shows loading. In both cases only onLoginSuccess calls onComplete, so
            // releaseInitialized never runs after a failed login.
            if (accessToken == null) {
                getToken { releaseInitialized() }
            } else {
                token.setTokenValue(accessToken.token)
                initialLogin { releaseInitialized() }
            }
        }
    }

    fun standardLogin(showLoading: Boolean, onComplete: () -> Unit) {
        loginRepo.standardLogin(showLoading, onLoginSuccess(onComplete,null), onLoginError())
    }

    //To attempt transparent login after system config
    private fun initialLogin(onComplete: () -> Unit) {
        standardLogin(true, onComplete)
    }

    //Logs in without showing loading to obtain a token
    private fun getToken(onComplete: () -> Unit) {
        standardLogin(false, onComplete)
    }

    /**
     * updatePass is the password the caller just entered or set; when it is non-null it replaces
     * the account's saved password before the account is saved.
     */
    private fun onLoginSuccess(onComplete: () -> Unit, updatePass: String?) = object : MsmCallback.Success<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            setLoginResult(loginResult)
            // The configuration in the login response supersedes the one fetched at start.
            systemConfig = loginResult.data.configuration
            val newPassword = updatePass
            if (newPassword != null) {
                account.password = newPassword
            }
            Account(
                account.license,
                loginResult.data.value.contactId,
                account.isLight,
                account.password,
                account.systemName,
                account.themeColor,
                account.url,
                loginResult.data.value.userName,
                account.webserviceVersion
            )
            // The account, current license and license token are saved before the in-memory token
            // is set and onComplete runs, so completion code sees the new token.
            DataAccess.Config().saveAccount(account)
            DataAccess.Config().currentLicense = account.license
            DataAccess.Config()
                .insertLicenseToken(LicenseToken(account.license, loginResult.data.token))
            token.setTokenValue(loginResult.data.token)
            onComplete()
        }
    }

    /**
     * Returns true when a dialog was shown for the code and false otherwise, so callers can chain
     * their own handlers in front of it.
     */
    fun onLoginError() = object : MsmCallback.MsmError {
        private fun setLoginError(model: LoginViewModel, codes: ResultCodes, button: DialogButton) {
            model.actions.dialogState.setDialogResultCode(codes, null, button)
        }
        override fun resultCodeError(error: ResultCodes): Boolean {
            return when (error) {
                // For password problems, the Ok button refetches the system config and opens the
                // update-password screen only after the new config is stored.
                ResultCodes.PasswordExpired,
                ResultCodes.LoginPasswordFailsComplexity,
                ResultCodes.MustChangePassword -> {
                    setLoginError(
                        this@LoginViewModel,
                        error,
                        DialogButton("Ok") {
                            loginRepo.getSystemConfig(object : MsmCallback.Success<GetSystemConfigResult> {
                                override fun onSuccess(result: GetSystemConfigResult) {
                                    systemConfig = result.data.value
                                    actions.releaseToUpdatePassword()
                                    actions.dialogState.dismiss()
                                }
                            })
                        })
                    true
                }
                // Wrong credentials send the user back to password entry.
                ResultCodes.LoginOrPasswordIncorrect -> {
                    setLoginError(
                        this@LoginViewModel,
                        error,
                        DialogButton("Ok") {
                            actions.releaseToEnterPassword()
                            actions.dialogState.dismiss()
                        })
                    true
                }
                // For these codes the only button leads to the account list.
                ResultCodes.LoginInvalidGroup,
                ResultCodes.LoginInvalidDevice,
                ResultCodes.InvalidAuthenticationMode,
                ResultCodes.LoginLockedOut,
                ResultCodes.ContactInactive->{
                    setLoginError(
                        this@LoginViewModel,
                        error,
                        DialogButton("Accounts") {
                            actions.appToAccounts()
                        }
                    )
                    true
                }
                else ->
                    false
            }
        }
    }

    /**
     * The caller's onError gets the first chance at each code, and only codes it returns false for
     * fall through to onLoginError. On success the typed password is saved to the account.
     */
    fun enterPassword(password: String, onError: MsmCallback.MsmError, onComplete: () -> Unit) {
        val errorHandler = object : MsmCallback.MsmError {
            override fun resultCodeError(error: ResultCodes): Boolean {
                return if (onError.resultCodeError(error)) {
                    true
                } else {
                    onLoginError().resultCodeError(error)
                }
            }
        }
        loginRepo.enterPassword(password, onLoginSuccess(onComplete, password), errorHandler)
    }

    /**
     * The returned object sends the update, and on success it stores newPassword through
     * onLoginSuccess, which also refreshes the token and the login result.
     */
    fun changePassword(): ChangePassword = object : ChangePassword {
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

    private fun changePasswordError(setError: (ResultCodes) -> Unit): MsmCallback.MsmError =
        object : MsmCallback.MsmError {
            override fun resultCodeError(error: ResultCodes): Boolean {
                return when (error) {
                    // These three codes are reported inline through setError instead of a dialog;
                    // any other code goes to onLoginError.
                    ResultCodes.LoginOrPasswordIncorrect,
                    ResultCodes.PasswordReuse,
                    ResultCodes.LoginPasswordFailsComplexity -> {
                        setError(error)
                        true
                    }
                    else -> onLoginError().resultCodeError(error)
                }
            }

        }

    /**
     * The first call creates the flow and starts two collectors; later calls only push the new
     * value, so the collectors are never started twice.
     */
    private fun setLoginResult(loginResult: LoginResult) {
        if (::loginResult.isInitialized)
            this.loginResult.value = loginResult
        else {
            this.loginResult = MutableStateFlow(loginResult)
            // Each login result re-applies the account's theme color and its light/dark index to
            // the UI flows.
            this.loginResult.onEach {
                    theme.value = account.themeColor
                    lightDark.value = ThemeOptions.values()[account.isLight]
                }.launchIn(themeScope)
            // Theme changes from the UI are written back to the account object and are persisted
            // by the next saveAccount.
            theme
                .onEach { color ->
                    account.themeColor = color
                }.launchIn(themeScope)
        }
    }

    override fun onCleared() {
        // MainScope is not tied to the view model, so its collectors are cancelled here and do not
        // outlive it.
        themeScope.cancel()
        super.onCleared()
    }


    private fun checkExpirations() {
        val pass = checkPasswordExpiration()
        // The passcode is checked only when the login says the user has one.
        val pin = if (loginResult.value.data.hasPasscode) checkPasscodeExpiration() else null
        // checkThresholds returns null when no warning is due, so these flags pick which of the
        // three dialogs, if any, is shown.
        val passExp = pass != null && pass > 0
        val pinExp = pin != null && pin > 0
        if (passExp && pinExp) {
            actions.dialogState.setDialog(
                "Credentials will Expire Soon",
                "Your Password will expire in $pass ${pluralChecker(
                    pass!!,
                    "day"
                )} and your Passcode will expire in $pin ${pluralChecker(
                    pin!!,
                    "day"
                )}. Please go to settings to update your credentials",
                DialogButton("No Thanks") {
                    actions.dialogState.dismiss()
                },
                DialogButton("Settings") {
                    actions.dialogState.dismiss()
                    actions.navigateToSettings()
                }
            )
        } else if (passExp) {
            actions.dialogState.setDialog(
                "Password will Expire Soon",
                "Your Password will expire in $pass ${pluralChecker(
                    pass!!,
                    "day"
                )}. Would you like to reset it now?",
                DialogButton("No Thanks") {
                    actions.dialogState.dismiss()
                },
                DialogButton("Reset Password") {
                    actions.dialogState.dismiss()
                    actions.releaseToUpdatePassword()
                }
            )
        } else if (pinExp) {
            actions.dialogState.setDialog(
                "Passcode will Expire Soon",
                "Your Passcode will expire in $pin ${pluralChecker(
                    pin!!,
                    "day"
                )}. Would you like to reset it now?",
                DialogButton("No Thanks") {
                    actions.dialogState.dismiss()
                },
                DialogButton("Reset Passcode") {
                    actions.dialogState.dismiss()
                    actions.navigateToUpdatePasscode()
                }
            )
        }
    }

    private fun pluralChecker(num: Int, word: String): String {
        // Only values above one get an s, so 1 gives "day" and 3 gives "days".
        return if (num > 1) "${word}s" else word
    }


    private fun checkPasswordExpiration(): Int? {
        val passwordUpdateUTC = loginResult.value.data.value.passwordUpdateUTC
        val expirationDays = systemConfig.passwordComplexity.expirationDays
        // Expiry is the last update time plus expirationDays whole days in milliseconds; for
        // example, 90 days adds 7,776,000,000 ms.
        return checkThresholds(
            Date(passwordUpdateUTC.time + (expirationDays * (1000L * 60 * 60 * 24))),
            expirationDays
        )
    }

    private fun checkPasscodeExpiration(): Int? {
        val passcodeUpdateUTC = loginResult.value.data.value.passcodeUpdateUTC
        val expirationDays = systemConfig.passcodeComplexity.expirationDays
        return checkThresholds(
            Date(passcodeUpdateUTC.time + (expirationDays * (1000L * 60 * 60 * 24))),
            expirationDays
        )
    }

    /**
     * Returns a warning bucket, not the exact days left: the threshold whose window contains now.
     * With expirationDays of 90 the thresholds are 1, 2, 3 and 9, so a time between 9 and 3 days
     * before expiry returns 9, between 3 and 2 days returns 3, and so on, down to 1 in the final
     * day. After expiry, or before the first window, it returns null.
     */
    private fun checkThresholds(expiredUtc: Date, expirationDays: Int): Int? {
        val expirationWarningThresholds =
            intArrayOf(1, 2, 3, expirationDays / 10) //Last value is 10% of expiration days
        val day = (1000L * 60 * 60 * 24)
        // Zero expiration days means the credential does not expire, so no warning is given.
        return if (expirationDays == 0) { //Never expires
            null
        } else if (expirationDays >= 40 && insideThreshold(
                Date(expiredUtc.time - (expirationWarningThresholds[3] * day)),
                Date(expiredUtc.time - (expirationWarningThresholds[2] * day))
            )
        ) {
            // The ten-percent window is used only when expirationDays is at least 40, so it is at
            // least 4 days long and starts before the 3-day window.
            expirationWarningThresholds[3]
        } else if (insideThreshold(
                Date(expiredUtc.time - expirationWarningThresholds[2] * day),
                Date(expiredUtc.time - expirationWarningThresholds[1] * day)
            )
        ) {
            expirationWarningThresholds[2]
        } else if (insideThreshold(
                Date(expiredUtc.time - expirationWarningThresholds[1] * day),
                Date(expiredUtc.time - expirationWarningThresholds[0] * day)
            )
        ) {
            expirationWarningThresholds[1]
        } else if (insideThreshold(
                Date(expiredUtc.time - expirationWarningThresholds[0] * day),
                expiredUtc
            )
        ) {
            expirationWarningThresholds[0]
        } else {
            // Also reached after expiry, since every window ends at expiredUtc.
            null
        }
    }

    private fun insideThreshold(thresholdUTC: Date, expiredUtc: Date): Boolean {
        // True only when the window is non-empty and the current time lies strictly inside it; the
        // two Date() calls read the clock separately.
        return thresholdUTC.before(expiredUtc) && Date().after(thresholdUTC) && Date().before(
            expiredUtc
        )
    }
}
