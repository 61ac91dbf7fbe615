/*
 * Drives email registration: on creation it fetches the system configuration for the license and
 * URL, and on request registers the user with the entered password and passcode. Both requests
 * share one loading queue and a default error handler whose fallback returns to the accounts
 * screen. Success builds an Account from the server reply and the config's group name, stores its
 * license token and the account, and restarts app state.
 */
package com.tallera.secure67.screens.emailRegistration

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.EmailRegistrationInfo
import com.tallera.common.models.LicenseToken
import com.tallera.common.models.MsmDialogState
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.theme.Themes
import com.tallera.common.utils.LoadingQueue
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.secure67.networking.requests.GetSystemConfig
import com.tallera.secure67.networking.requests.RegisterEmailUser
import com.tallera.secure67.networking.responseClasses.GetSystemConfigResult
import com.tallera.secure67.networking.responseClasses.RegisterUserResult
import com.tallera.secure67.networking.utils.MsmCallback

class EmailRegistrationViewModel(val registrationInfo: EmailRegistrationInfo,
                                 val url : String,
                                 val appActions: AppActionsViewModel) : ViewModel(){

    /**
     * Set only by the config success callback; the registration success path reads its group name,
     * so registration relies on the config load having finished first, since reading an unset
     * lateinit property throws.
     */
    lateinit var systemConfig: GetSystemConfigResult

    val dialogState = MsmDialogState()

    private val defaultErrorHandler: DefaultErrorHandler = commonDefaultErrorHandler(
        { appActions.appToAccounts() }, dialogState)

    /**
     * Compose state that turns true once systemConfig holds a value, so observers can tell when it
     * is readable.
     */
    val systemConfigInitialized: MutableState<Boolean> = mutableStateOf(false)

    val loadingQueue = LoadingQueue()

    /**
     * Starts the config request once per view model instance, as soon as it is created.
     */
    init {
        loadSystemConfig()
    }

    private fun loadSystemConfig(){
        // Unlike registration, no screen-specific error callback is passed here.
        GetSystemConfig(
            getSystemConfigSuccess(),
            null,
            defaultErrorHandler,
            loadingQueue,
            true,
            license = registrationInfo.license,
            url
        ).run()
    }

    private fun getSystemConfigSuccess() = object : MsmCallback.Success<GetSystemConfigResult>{
        override fun onSuccess(it: GetSystemConfigResult) {
            // The result is stored before the flag is raised, so anything reacting to the flag can
            // already read systemConfig.
            systemConfig = it
            systemConfigInitialized.value = true
        }
    }

    /**
     * Session token, contact id, username and mode come from registrationInfo; the password is
     * also handed to the success callback so it can be kept in the saved account.
     */
    fun emailRegistration(password : String, passcode : String){
        RegisterEmailUser(subsequentDeviceRegisterSuccess(password),
            subsequentDeviceRegisterError(), defaultErrorHandler, loadingQueue, true, registrationInfo.license, registrationInfo.sessionToken, registrationInfo.contactId, registrationInfo.username, password, passcode, registrationInfo.mode, url).run()
    }

    private fun subsequentDeviceRegisterSuccess(password: String) = object : MsmCallback.Success<RegisterUserResult> {
        override fun onSuccess(registerExistingUserResponse: RegisterUserResult) {

            // Contact id and username are taken from the server reply rather than
            // registrationInfo.
            val account = Account(
                registrationInfo.license,
                registerExistingUserResponse.data.value.contactId,
                0,
                password = password,
                systemName = systemConfig.data.groupName,
                username = registerExistingUserResponse.data.value.userName,
                url = url,
                themeColor = Themes.DEFAULT.ordinal,
                webserviceVersion = 7
            )

            DataAccess.Config().insertLicenseToken(LicenseToken(account.license, registerExistingUserResponse.data.token))

            // Runs after the license token is stored and before the app state restart.
            saveAccount(
                account
            )
            // restart app
            MiSecureMessagesApplication.restartAppState()
        }
    }

    private fun subsequentDeviceRegisterError() = object: MsmCallback.MsmError{
        // Returns true for each code it turns into a dialog and false for any other code, which
        // this callback leaves unhandled.
        override fun resultCodeError(it: ResultCodes): Boolean {
            when(it){
                // Session and expired-registration errors end the flow: their Ok button goes back
                // to the accounts screen.
                ResultCodes.SessionException -> {
                    dialogState.setDialogResultCode(it, button =  DialogButton("Ok", false) {
                        appActions.appToAccounts()
                    })
                    return true
                }
                ResultCodes.InvalidRegistrationSession -> {
                    dialogState.setDialog(
                        "Registration Expired",
                        "Your email registration session has expired. Contact admin for a new email registration link.",
                        button = DialogButton("Ok", false){
                            appActions.appToAccounts()
                        }
                    )
                    return true
                }
                // Complexity and wrong-credential errors only dismiss the dialog, leaving the user
                // on this screen to try again.
                ResultCodes.LoginPasswordFailsComplexity -> {
                    dialogState.setDialogResultCode(it, button =  DialogButton("Ok", false) {
                        dialogState.dismiss()
                    })
                    return true
                }
                ResultCodes.LoginOrPasswordIncorrect -> {
                    dialogState.setDialogResultCode(it, button =  DialogButton("Ok", false) {
                        dialogState.dismiss()
                    })
                    return true
                }

                // Like the session errors, these contact, license, group, lockout and mode errors
                // send the user back to accounts.
                ResultCodes.NoContact,ResultCodes.AddLicenseNoDeviceForContact, ResultCodes.LoginInvalidGroup, ResultCodes.LoginLockedOut, ResultCodes.InvalidRegistrationMode ->{
                    dialogState.setDialogResultCode(it, button =  DialogButton("Ok", false) {
                        appActions.appToAccounts()
                    })
                    return true
                }
                else ->{
                    return false
                }
            }

        }
    }

    /**
     * Saves the account and makes its license the current one; called only from the registration
     * success callback.
     */
    private fun saveAccount(account: Account) {
        DataAccess.Config().saveAccount(account)
        DataAccess.Config().currentLicense = account.license
        Log.d("Saved", "FirstACCOUNT")
    }

}
