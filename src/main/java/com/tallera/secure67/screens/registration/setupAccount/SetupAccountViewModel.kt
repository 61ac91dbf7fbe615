/*
 * Runs account setup for an existing or a new user against the server given by url and license. On
 * creation it fetches the system config, keeps it, and publishes its registration mode as Compose
 * state. Every request shares one loading queue, one dialog state and one default error handler.
 * Each request also gets a success callback and a result-code handler, which shows a dialog and
 * returns true for the codes it knows, or returns false. A successful registration builds an
 * Account, stores a license token and the account, and then goes to main or first validates a
 * passcode; that success path reads systemConfig, so the config must have loaded first.
 */
package com.tallera.secure67.screens.registration.setupAccount

import android.util.Log
import androidx.compose.runtime.MutableState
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
import com.tallera.common.theme.Themes
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure67.networking.requests.ValidatePasscodeRegistration
import com.tallera.secure67.networking.responseClasses.EmptyResult
import com.tallera.secure67.networking.responseClasses.GetSystemConfigResult
import com.tallera.secure67.networking.responseClasses.LoginResult
import com.tallera.secure67.networking.responseClasses.RegisterUserResult
import com.tallera.secure67.networking.utils.MsmCallback

/**
 * Holds the registration flows for one server; url and license are passed unchanged into every
 * request this class makes.
 */
class SetupAccountViewModel(var url: String, var license: String, val appActions: AppActionsViewModel) :
    ViewModel() {

    /**
     * One dialog state shared by every error handler below; each handler sets a result code and a
     * single right button on it.
     */
    val dialogState = MsmDialogState()

    /**
     * Passed to every request alongside its specific handler; it is built with a
     * return-to-accounts action and the shared dialog state.
     */
    private val defaultErrorHandler =
        commonDefaultErrorHandler({ appActions.appToAccounts() }, dialogState)

    /**
     * Shared by all requests so their loading indicators go through a single queue.
     */
    val loadingQueue = LoadingQueue()

    /**
     * Assigned only in getSystemConfigSuccess; registerUserSuccess reads it, and reading it before
     * the first config response arrives throws UninitializedPropertyAccessException.
     */
    lateinit var systemConfig: GetSystemConfigResult
    /**
     * Stays null until the config arrives, so observers can tell "not loaded yet" from a real
     * mode.
     */
    val registrationMode: MutableState<RegistrationModes?> = mutableStateOf(null)

    init {
        // Fetched once at construction; some error dialogs fetch it again later.
        loadSystemConfig()
    }

    private fun loadSystemConfig() {
        // Passes null where the other requests pass a result-code handler, so only the default
        // handler sees failures here.
        com.tallera.secure67.networking.requests.GetSystemConfig(
            getSystemConfigSuccess(),
            null,
            defaultErrorHandler,
            loadingQueue,
            true,
            license,
            url
        ).run()
    }

    private fun getSystemConfigSuccess() =
        object : MsmCallback.Success<GetSystemConfigResult> {
            // Stores the whole result first, then publishes the mode, so anything reacting to the
            // mode change can already read systemConfig.
            override fun onSuccess(it: GetSystemConfigResult) {
                systemConfig = it
                registrationMode.value = it.data.value.registrationMode
            }
        }

    /**
     * The same password is sent to the server and kept in the saved account; goToMain is true
     * because no passcode step follows this path.
     */
    fun registerExistingUser(username: String, password: String, registerPassword: String, changePasswordState: (Boolean) -> Unit) {
        registerExistingUserCall(
            username,
            password,
            registerPassword,
            changePasswordState,
            registerUserSuccess(password, true)
        )
    }

    /**
     * Logs in with the current password and also gives the login request newPassword; only after
     * that login succeeds does registration run, using newPassword, so the stored account holds
     * the new password.
     */
    fun registerExistingUserNewPassword(username: String, password: String, newPassword: String, registerPassword: String, changePasswordState: (Boolean) -> Unit) {
        com.tallera.secure67.networking.requests.Login(
            loginChangePasswordSuccess(
                username,
                newPassword,
                registerPassword,
                changePasswordState,
            ),
            onLoginError(),
            defaultErrorHandler,
            loadingQueue,
            true,
            license,
            username,
            password,
            true,
            newPassword,
            url
        ).run()
    }

    /**
     * Chains the login to registration, passing newPassword as both the registration password and
     * the password saved in the account.
     */
    private fun loginChangePasswordSuccess(
        username: String,
        newPassword: String,
        registerPassword: String,
        changePasswordState: (Boolean) -> Unit,
    ) = object : MsmCallback.Success<LoginResult> {
        override fun onSuccess(it: LoginResult) {
            registerExistingUserCall(
                username,
                newPassword,
                registerPassword,
                changePasswordState,
                registerUserSuccess(newPassword, true)
            )
        }
    }

    /**
     * Handles only the two login codes below and returns false for every other code.
     */
    fun onLoginError(): MsmCallback.MsmError {
        return object : MsmCallback.MsmError {
            override fun resultCodeError(error: ResultCodes): Boolean {
                return when (error) {
                    // Besides showing the dialog, OK here also refetches the config, unlike the
                    // incorrect-password case.
                    ResultCodes.LoginPasswordFailsComplexity -> {
                        showLoginError(
                            error,
                            DialogButton(
                                "Ok",
                            ) {
                                // For a password that fails complexity, OK reloads the system
                                // config and dismisses the dialog.
                                loadSystemConfig()
                                dialogState.dismiss()
                            }
                        )
                        true
                    }
                    ResultCodes.LoginOrPasswordIncorrect -> {
                        showLoginError(
                            error,
                            DialogButton(
                                "Ok",
                            ) {
                                dialogState.dismiss()
                            }
                        )
                        true
                    }
                    else -> false
                }
            }
        }
    }

    /**
     * Shared helper for both login dialogs: it sets the code with no second argument and only a
     * right button.
     */
    private fun showLoginError(resultCode: ResultCodes, button: DialogButton) {
        dialogState.setDialogResultCode(
            resultCode,
            null,
            rightButton = button
        )
    }

    /**
     * The error handler is built from changePasswordState so that a complexity failure can switch
     * the caller into its password-change state.
     */
    private fun registerExistingUserCall(
        username: String,
        password: String,
        registerPassword: String,
        changePasswordState: (Boolean) -> Unit,
        onSuccess: MsmCallback.Success<RegisterUserResult>,
    ) {
        // The empty string sits in a fixed positional slot; keep the order when changing
        // arguments, since every value is positional.
        com.tallera.secure67.networking.requests.RegisterExistingUser(
            onSuccess,
            registerExistingUserError(changePasswordState),
            defaultErrorHandler,
            loadingQueue,
            true,
            license,
            username,
            password,
            "",
            registerPassword,
            url
        ).run()
    }

    /**
     * password is the value stored in the account; goToMain is false only when passcode validation
     * must run before leaving the screen.
     */
    private fun registerUserSuccess(password: String, goToMain: Boolean) =
        object : MsmCallback.Success<RegisterUserResult> {
            override fun onSuccess(it: RegisterUserResult) {
                // Mixes server data (contactId, userName), the stored config's group name, this
                // view model's license and url, and the default theme's ordinal; the remaining
                // values are fixed literals.
                val account = Account(
                    license,
                    it.data.value.contactId,
                    0,
                    password,
                    systemConfig.data.groupName,
                    Themes.DEFAULT.ordinal,
                    url,
                    it.data.value.userName,
                    7
                )
                // Pairs the license with the token from the registration response.
                val licenseToken = LicenseToken(
                    account.license,
                    it.data.token
                )
                // The token is stored before the account is saved and before any navigation.
                DataAccess.Config().insertLicenseToken(licenseToken)
                saveAccount(account, goToMain)
            }
        }

    private fun registerExistingUserError(changePasswordState: (Boolean) -> Unit) =
        object : MsmCallback.MsmError {
            // Four outcomes: dismiss and let the user retry, go back to accounts, switch to
            // password change, or return false for unhandled codes.
            override fun resultCodeError(it: ResultCodes): Boolean {
                return when (it) {
                    ResultCodes.InvalidContactRegistrationPassword -> {
                        dialogState.setDialogResultCode(
                            it,
                            null,
                            rightButton = DialogButton(
                                "Ok"
                            ) {
                                dialogState.dismiss()
                            }
                        )
                        true
                    }
                    // These codes cannot be fixed on this screen, so OK leaves for the accounts
                    // screen instead of dismissing.
                    ResultCodes.LoginInvalidGroup,
                    ResultCodes.LoginLockedOut,
                    ResultCodes.AddLicenseNoDeviceForContact,
                    ResultCodes.RegisterDeviceWrongUser -> {
                        dialogState.setDialogResultCode(
                            it,
                            null,
                            rightButton = DialogButton(
                                "Ok"
                            ) {
                                appActions.appToAccounts()
                            }
                        )
                        true
                    }
                    // Dismisses first and then calls changePasswordState(true), which lets the
                    // caller collect a new password and retry through
                    // registerExistingUserNewPassword.
                    ResultCodes.LoginPasswordFailsComplexity -> {
                        dialogState.setDialogResultCode(
                            it,
                            null,
                            rightButton = DialogButton(
                                "Ok"
                            ) {
                                dialogState.dismiss()
                                changePasswordState(true)
                            }
                        )
                        true
                    }
                    // Reused or wrong passwords only dismiss, leaving the form as it was for
                    // another attempt.
                    ResultCodes.PasswordReuse,
                    ResultCodes.LoginOrPasswordIncorrect -> {
                        dialogState.setDialogResultCode(
                            it,
                            null,
                            rightButton = DialogButton(
                                "Ok"
                            ) {
                                dialogState.dismiss()
                            }
                        )
                        true
                    }
                    else -> false
                }
            }
        }

    /**
     * Saves the account, then marks its license as current; the theme flag is set to true only
     * when a system theme is available and is never cleared here.
     */
    private fun saveAccount(account: Account, goToMain: Boolean) {
        DataAccess.Config().saveAccount(account)
        DataAccess.Config().currentLicense = account.license
        Log.d("Saved", "FirstACCOUNT")
        if (systemThemeAvailable()) {
            DataAccess.Config().usesSystemTheme = true
        }
        // False when a passcode check follows, and that check navigates to main on success.
        if (goToMain) {
            appActions.appToMain()
        }
    }

    /**
     * The notification channel is sent as the Ringin enum's ordinal, so reordering that enum
     * changes the value sent.
     */
    fun registerNewUser(
        username: String,
        password: String,
        registerPassword: String,
        displayName: String,
        passcode: String,
        navigateToEnterPasscode: (String)->Unit
    ) {
        com.tallera.secure67.networking.requests.RegisterNewUser(
            onRegisterNewUserSuccess(
                passcode,
                password,
                navigateToEnterPasscode
            ),
            onRegisterNewUserError(),
            defaultErrorHandler,
            loadingQueue,
            true,
            license,
            displayName,
            username,
            password,
            passcode,
            registerPassword,
            NotificationChannelDefinitions.Ringin.ordinal,
            url
        ).run()
    }

    private fun onRegisterNewUserSuccess(
        passcode: String,
        password: String,
        navigateToEnterPasscode: (String) -> Unit
    ): MsmCallback.Success<RegisterUserResult> {
        return object : MsmCallback.Success<RegisterUserResult> {
            /**
             * Example: passcode "" registers and goes straight to main, while passcode "1234"
             * saves the account without navigating and then validates "1234" using the new token.
             */
            override fun onSuccess(it: RegisterUserResult) {
                // With a passcode, it is validated before going to the main screen
                if (passcode.isNotEmpty()) {
                    registerUserSuccess(password, false).onSuccess(it)
                    // Uses the token from this registration response, the same one just stored
                    // with the license.
                    savePasscode(passcode, it.data.token, navigateToEnterPasscode)
                } else {
                    registerUserSuccess(password, true).onSuccess(it)
                }
            }
        }
    }

    private fun onRegisterNewUserError(): MsmCallback.MsmError {
        return object : MsmCallback.MsmError {
            override fun resultCodeError(it: ResultCodes): Boolean {
                // Input errors only dismiss so the user can edit the form; device, connection and
                // full-database errors send the user back to accounts.
                return when (it) {
                    ResultCodes.RegisterUserPasswordFailsComplexity,
                    ResultCodes.RegisterUserDuplicateUsername,
                    ResultCodes.RegisterUserDuplicateUser,
                    ResultCodes.RegisterUserDuplicateName,
                    ResultCodes.RegisterUserEmptyName,
                    ResultCodes.UserExistsForCustomer,
                    ResultCodes.InvalidContactDisplayName,
                    ResultCodes.InvalidContactUsername,
                    ResultCodes.InvalidDeviceRegistrationPassword,
                    ResultCodes.InvalidContactRegistrationPassword,
                    ResultCodes.RegisterDeviceDuplicateName,
                    ResultCodes.LoginPasswordFailsComplexity -> {
                        dialogState.setDialogResultCode(
                            it,
                            null,
                            rightButton = DialogButton(
                                "Ok",
                            ) {
                                dialogState.dismiss()
                            }
                        )
                        true
                    }
                    ResultCodes.RegisterDeviceWrongUser,
                    ResultCodes.RegisterDeviceNoConnection,
                    ResultCodes.DatabaseFull -> {
                        dialogState.setDialogResultCode(
                            it,
                            null,
                            rightButton = DialogButton(
                                "Ok",
                            ) {
                                appActions.appToAccounts()
                            }
                        )
                        true
                    }
                    else -> false
                }
            }
        }
    }

    /**
     * Public retry entry used after a failed passcode; the caller passes back the token it
     * received through navigateToEnterPasscode.
     */
    fun enterPasscode(passcode: String, token: String, navigateToEnterPasscode: (String) -> Unit) {
        savePasscode(passcode, token, navigateToEnterPasscode)
    }

    private fun savePasscode(passcode: String, token: String, navigateToEnterPasscode: (String) -> Unit) {
        // The argument order differs from the other requests: the flag comes before the queue, and
        // the default handler comes after the queue.
        ValidatePasscodeRegistration(
            object : MsmCallback.Success<EmptyResult> {
                override fun onSuccess(it: EmptyResult) {
                    appActions.appToMain()
                }
            },
            passcodeError {
                // The closure captures the token, so the passcode screen can retry through
                // enterPasscode without registering again.
                navigateToEnterPasscode(token)
            },
            true,
            loadingQueue,
            defaultErrorHandler,
            token,
            license,
            passcode,
            url
        ).run()
    }

    /**
     * Recoverable passcode codes refetch the config and send the user back to passcode entry; a
     * lockout returns to accounts.
     */
    private fun passcodeError(navigateToEnterPasscode: () -> Unit) = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            when (it) {
                ResultCodes.IncorrectPasscode,
                ResultCodes.PasscodeFailsComplexity,
                ResultCodes.PasscodeReuse,
                ResultCodes.PasscodeExpired -> {
                    // The config is refetched before the dialog is even shown, so the reload runs
                    // whether or not the user presses OK.
                    loadSystemConfig()
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        rightButton = DialogButton(
                            "Ok",
                        ) {
                            // Navigates to passcode entry first and then dismisses the dialog.
                            navigateToEnterPasscode()
                            dialogState.dismiss()
                        }
                    )
                    return true
                }
                ResultCodes.PasscodeLockedOut -> {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        rightButton = DialogButton(
                            "Ok",
                        ) {
                            appActions.appToAccounts()
                        }
                    )
                    return true
                }
                else -> {}
            }
            // Reached for any code not listed above, which leaves it unhandled by this callback.
            return false
        }
    }
}
