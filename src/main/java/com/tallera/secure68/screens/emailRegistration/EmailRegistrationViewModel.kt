/*
 * Runs the email registration screen. On construction it fetches the system configuration, then
 * emailRegistration sends the registration request and, on success, stores the license token and a
 * new account before restarting app state. Server error codes become dialogs on the shared
 * dialogState, and two of them set updatePassword so the next attempt sends a new password. Both
 * ways of saving an account read systemConfig, so they only work after the config fetch has
 * succeeded; systemConfigInitialized lets the UI wait for that.
 */
package com.tallera.secure68.screens.emailRegistration

import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.EmailMode
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.EmailRegistrationInfo
import com.tallera.common.models.LicenseToken
import com.tallera.common.models.MsmDialogState
import com.tallera.common.theme.Themes
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.secure68.networking.requests.GetSystemConfig
import com.tallera.secure68.networking.requests.RegisterEmailUser
import com.tallera.secure68.networking.responseClasses.GetSystemConfigResult
import com.tallera.secure68.networking.responseClasses.RegisterUserResult
import com.tallera.secure68.networking.utils.MsmCallback

class EmailRegistrationViewModel(
    val registrationInfo: EmailRegistrationInfo,
    val url: String,
    val appActions: AppActionsViewModel
): ViewModel()  {
    /**
     * Set only by the config success callback. Reading it before then throws
     * UninitializedPropertyAccessException, and both account builders read it.
     */
    lateinit var systemConfig: GetSystemConfigResult
    /**
     * Shared by the config and registration requests, both of which ask for the loading indicator.
     */
    val loadingQueue = LoadingQueue()

    private fun fetchSystemConfig(){
        GetSystemConfig(
            getSystemConfigSuccess(),
            null,
            defaultErrorHandler = defaultErrorHandler,
            loadingQueue = loadingQueue,
            showLoading = true,
            license = registrationInfo.license,
            baseUrl = url
        ).run()
    }



    /**
     * Compose state flipped to true by the complexity and must-change dialogs. It then decides
     * both the request flag and which password the saved account keeps.
     */
    var updatePassword = mutableStateOf(false)
    val dialogState = MsmDialogState()
    private val defaultErrorHandler = commonDefaultErrorHandler(appActions::appToAccounts, dialogState)
    val systemConfigInitialized = mutableStateOf(false)

    /**
     * Must stay below defaultErrorHandler and loadingQueue. Initializers run in source order, so
     * moving this block up would start the request before those fields are set.
     */
    init{
        fetchSystemConfig()
    }

    /**
     * Marks the config as ready through Compose state, so observers recompose once systemConfig
     * can be read.
     */
    private fun getSystemConfigSuccess(): MsmCallback.Success<GetSystemConfigResult> = MsmCallback.Success {
        systemConfig = it
        systemConfigInitialized.value = true
    }

    /**
     * Example: in subsequent-device mode with updatePassword false, the account keeps password.
     * After a MustChangePassword dialog sets updatePassword, or in any other mode, newPassword is
     * stored.
     */
    fun emailRegistration(password: String, newPassword: String, passcode: String){
        RegisterEmailUser(
            // The stored password is the current one unless a new one is being set
            subsequentDeviceRegisterSuccess(
                if(!updatePassword.value && registrationInfo.mode == EmailMode.SUBSEQUENT_DEVICE_REGISTRATION) password else newPassword
            ),
            subsequentDeviceRegisterError(),
            defaultErrorHandler,
            loadingQueue = loadingQueue,
            showLoading = true,
            license = registrationInfo.license,
            sessionToken = registrationInfo.sessionToken,
            contactId = registrationInfo.contactId,
            username = registrationInfo.username,
            password = password,
            updatePassword = updatePassword.value,
            newPassword = newPassword,
            passcode = passcode,
            mode = registrationInfo.mode,
            baseUrl = url
        ).run()
    }
    /**
     * Builds the account from the server's contact, user and theme values plus the config's group
     * name, then stores the token, the account and the current license, in that order.
     */
    private fun subsequentDeviceRegisterSuccess(password: String): MsmCallback.Success<RegisterUserResult> = MsmCallback.Success { registerExistingUserResponse ->
        val account = Account(
            license = registrationInfo.license,
            contactId = registerExistingUserResponse.data.value.contactId,
            isLight = registerExistingUserResponse.data.value.themeLight,
            password = password,
            systemName = systemConfig.data.groupName,
            url = url,
            username = registerExistingUserResponse.data.value.userName,
            themeColor = registerExistingUserResponse.data.value.themeColor,
            webserviceVersion = 8
        )
        // Stores the returned token keyed by the account's license.
        DataAccess.Config()
            .insertLicenseToken(
                LicenseToken(
                    license = account.license,
                    token = registerExistingUserResponse.data.token
                )
            )
        saveAccount(account)
        // Runs last, after the token and the account are both written.
        MiSecureMessagesApplication.restartAppState()
    }
    /**
     * Returns true for each code it turns into a dialog. Any other code yields false and is left
     * unhandled here.
     */
    private fun subsequentDeviceRegisterError() = MsmCallback.MsmError {
        when(it){
            // These codes end the registration. The dialog's only button sends the user back to
            // the accounts screen.
            ResultCodes.SessionException,
            ResultCodes.NoContact,
            ResultCodes.AddLicenseNoDeviceForContact,
            ResultCodes.LoginInvalidGroup,
            ResultCodes.LoginLockedOut,
            ResultCodes.InvalidRegistrationMode ->
                {
                    dialogState.setDialogResultCode(
                        it,
                        null,
                        rightButton = DialogButton(
                            text = "Ok",
                            onClick = { appActions.appToAccounts() }
                        )
                    )
                    true
                }
            // Same exit as above, but with fixed text instead of the code's default message.
            ResultCodes.InvalidRegistrationSession -> {
                dialogState.setDialog(
                    title = "Registration Expired",
                    text = "Your email registration session has expired. Contact admin for a new email registration link.",
                    null,
                    rightButton = DialogButton(
                        text = "Ok",
                        onClick = { appActions.appToAccounts() }
                    )
                )
                true
            }
            // After the dialog closes, updatePassword is on, so the next call sends newPassword
            // and stores it.
            ResultCodes.LoginPasswordFailsComplexity -> {
                dialogState.setDialogResultCode(
                    it,
                    null,
                    rightButton = DialogButton(
                        text = "Ok",
                        onClick = {
                            dialogState.dismiss()
                            updatePassword.value = true
                        }
                    )
                )
                true
            }
            // Only closes the dialog. The mode is unchanged, so the user retries with the same
            // fields.
            ResultCodes.LoginOrPasswordIncorrect -> {
                dialogState.setDialogResultCode(
                    it,
                    null,
                    rightButton = DialogButton(
                        text = "Ok",
                        onClick = { dialogState.dismiss() }
                    )
                )
                true
            }
            // Same switch to password-update mode as the complexity case.
            ResultCodes.MustChangePassword -> {
                dialogState.setDialog(
                    title = "Must change password",
                    text = "You must change your password to continue.",
                    null,
                    rightButton = DialogButton(
                        text = "Ok",
                        onClick = {
                            dialogState.dismiss()
                            updatePassword.value = true
                        }
                    )
                )
                true
            }
            else -> false
        }
    }
    /**
     * Writes the account, then makes its license the current one.
     */
    private fun saveAccount(account: Account){
        DataAccess.Config().saveAccount(account)
        DataAccess.Config().currentLicense = account.license
        Log.d("Saved","FirstACCOUNT")
    }

    /**
     * Saves an account built only from registrationInfo, with no registration request. It has an
     * empty password and the default theme. It needs systemConfig to be loaded first.
     */
    fun saveSsoAccount(){
        saveAccount(
            Account(
                license = registrationInfo.license,
                contactId = registrationInfo.contactId,
                isLight = 0,
                password = "",
                systemName = systemConfig.data.groupName,
                themeColor = Themes.DEFAULT.ordinal,
                url =  url,
                username = registrationInfo.username,
                webserviceVersion = 8
            )
        )
        MiSecureMessagesApplication.restartAppState()
    }
}
