/*
 * Handles email-based device registration, password or passcode reset, and SSO account setup for a
 * single license against the server at url. On construction it fetches the system config, and its
 * success callback stores the result and sets systemConfigInitialized so the UI can wait for it.
 * emailRegistration picks a request body and endpoint by registrationInfo.mode and sends it
 * through MsmRequest, using the shared loading queue and dialog-driven error handlers. On success
 * an Account is built from the response and systemConfig, saved as the current account, and the
 * app state is restarted. systemConfig is lateinit, so the success path and saveSsoAccount both
 * depend on the config fetch having completed first.
 */
package com.tallera.secure70.screens.emailRegistration

import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.constants.SupportedApiVersions
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.EmailMode
import com.tallera.common.enums.ResultCodes
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.EmailRegistrationInfo
import com.tallera.common.models.LicenseToken
import com.tallera.common.models.MsmDialogState
import com.tallera.common.theme.Themes
import com.tallera.common.utils.LoadingQueue
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.secure70.networking.base.MsmRequest
import com.tallera.secure70.networking.base.MsmRetrofitInstance
import com.tallera.secure70.networking.requestClasses.LicenseRequestBody
import com.tallera.secure70.networking.requestClasses.RegisterEmailUser2RequestBody
import com.tallera.secure70.networking.requestClasses.RegisterEmailUserRequestBody
import com.tallera.secure70.networking.requestClasses.ResetEmailUserRequestBody
import com.tallera.secure70.networking.resultClasses.GetSystemConfigResult
import com.tallera.secure70.networking.resultClasses.RegisterUserResult
import com.tallera.secure70.networking.services.LoginService
import com.tallera.secure70.networking.services.RegistrationService
import com.tallera.secure70.networking.utils.MsmCallback

class EmailRegistrationViewModel(
    val registrationInfo: EmailRegistrationInfo,
    val url: String,
    val appActions: AppActionsViewModel
) : ViewModel() {

    /**
     * Reading this before getSystemConfigSuccess has run throws
     * UninitializedPropertyAccessException, and both account-building paths read groupName from
     * it.
     */
    lateinit var systemConfig: GetSystemConfigResult
    /**
     * This starts false and only the complexity and must-change dialogs set it to true; in
     * SUBSEQUENT_DEVICE_REGISTRATION mode it decides both what is sent and which password is
     * stored.
     */
    var updatePassword = mutableStateOf(false)

    val dialogState = MsmDialogState()
    /**
     * One instance serves as the fallback handler for every request here, and it is built with a
     * callback that navigates back to the accounts screen.
     */
    private val defaultErrorHandler =
        commonDefaultErrorHandler({ appActions.appToAccounts() }, dialogState)
    val systemConfigInitialized = mutableStateOf(false)
    val loadingQueue = LoadingQueue()

    companion object {

        fun factory(
            registrationInfo: EmailRegistrationInfo,
            url: String,
            appActions: AppActionsViewModel
        ): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is unchecked and modelClass is ignored, so this factory yields an
                // EmailRegistrationViewModel whatever class is requested.
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    EmailRegistrationViewModel(registrationInfo, url, appActions) as T
            }
    }

    /**
     * Property initializers and init blocks run in source order, so retrofit and
     * registrationService exist before the init block below uses them.
     */
    private val retrofit = MsmRetrofitInstance(url).retrofitInstance
    private val registrationService = retrofit.create(RegistrationService::class.java)

    init {
        getSystemConfig()
    }

    private fun getSystemConfig() {
        // Only the license goes in the body, and null sits in the slot where emailRegistration
        // passes emailRegisterError, so config failures reach only defaultErrorHandler.
        retrofit.create(LoginService::class.java)
            .getSystemConfig(LicenseRequestBody(registrationInfo.license))
            .let { call ->
                MsmRequest(
                    getSystemConfigSuccess(),
                    null,
                    defaultErrorHandler,
                    call,
                    true,
                    loadingQueue
                ).run()
            }
    }

    private fun getSystemConfigSuccess() =
        object : MsmCallback.Success<GetSystemConfigResult> {
            override fun onSuccess(it: GetSystemConfigResult) {
                systemConfig = it
                systemConfigInitialized.value = true
            }
        }

    /**
     * The password kept in the saved account is newPassword, except in
     * SUBSEQUENT_DEVICE_REGISTRATION mode with updatePassword false, where it is the existing
     * password; for example, after a complexity failure sets updatePassword, the next submit
     * stores newPassword.
     */
    fun emailRegistration(
        password: String,
        newPassword: String,
        passcode: String
    ) {
        // These writes happen before the request is sent and stay in place even if it fails; on
        // success a second token, taken from the response, is inserted for the same license.
        DataAccess.Config().currentLicense = registrationInfo.license
        DataAccess.Config().insertLicenseToken(
            LicenseToken(
                registrationInfo.license,
                registrationInfo.sessionToken
            )
        )
        // As an expression over EmailMode, this when must cover every mode, and each branch yields
        // the Retrofit call that the trailing let wraps in an MsmRequest.
        when (registrationInfo.mode) {

            EmailMode.SUBSEQUENT_DEVICE_REGISTRATION -> {
                // In this mode the existing password goes in password. The replacement goes in
                // newPassword and is only applied when updatePassword is true.
                RegisterEmailUser2RequestBody(
                    sessionToken = registrationInfo.sessionToken,
                    contactId = registrationInfo.contactId,
                    userName = registrationInfo.username,
                    password = password,
                    updatePassword = updatePassword.value,
                    newPassword = newPassword
                )
                    .let { requestBody ->
                        registrationService.registerEmailUser2(requestBody)
                    }
            }
            // Initial registration ignores the password argument and sends newPassword as the
            // password along with the passcode.
            EmailMode.INITIAL_REGISTRATION -> {
                RegisterEmailUserRequestBody(
                    sessionToken = registrationInfo.sessionToken,
                    contactId = registrationInfo.contactId,
                    userName = registrationInfo.username,
                    password = newPassword,
                    passcode = passcode,
                )
                    .let { requestBody ->
                        registrationService.registerEmailUser(requestBody)
                    }
            }
            // Reset is the only body that also carries the license.
            EmailMode.PASSWORD_PASSCODE_RESET -> {
                ResetEmailUserRequestBody(
                    license = registrationInfo.license,
                    sessionToken = registrationInfo.sessionToken,
                    contactId = registrationInfo.contactId,
                    username = registrationInfo.username,
                    password = newPassword,
                    passcode = passcode
                )
                    .let { requestBody ->
                        registrationService.resetPasswordEmailUser(requestBody)
                    }
            }
        }.let { call ->

            MsmRequest(
                emailRegisterSuccess(
                    if (updatePassword.value || registrationInfo.mode != EmailMode.SUBSEQUENT_DEVICE_REGISTRATION) newPassword
                    else password
                ),
                emailRegisterError(),
                defaultErrorHandler,
                call,
                true,
                loadingQueue
            ).run()
        }
    }

    private fun emailRegisterSuccess(
        password: String
    ) =
        object : MsmCallback.Success<RegisterUserResult> {

            override fun onSuccess(it: RegisterUserResult) {

                // Theme values, contactId and userName come from the server response, while
                // license, url and the group come from local state, and the API version is fixed
                // at API_9.
                val account = Account(
                    registrationInfo.license,
                    it.value.contactId,
                    it.value.themeLight,
                    password,
                    systemConfig.groupName,
                    it.value.themeColor,
                    url,
                    it.value.userName,
                    SupportedApiVersions.API_9.version
                )
                DataAccess.Config()
                    .insertLicenseToken(LicenseToken(account.license, it.token))
                // The account and the current license are saved before the restart, so the
                // restarted state can see them.
                saveAccount(account)
                MiSecureMessagesApplication.restartAppState()
            }
        }

    /**
     * A handled code shows a dialog and returns true, while any other code returns false and is
     * not handled here.
     */
    private fun emailRegisterError() =
        object : MsmCallback.MsmError {
            override
            fun resultCodeError(it: ResultCodes) =
                when (it) {

                    // Each of these codes ends the flow, and the dialog button leaves for the
                    // accounts screen instead of allowing a retry.
                    ResultCodes.SessionException,
                    ResultCodes.NoContact,
                    ResultCodes.AddLicenseNoDeviceForContact,
                    ResultCodes.LoginInvalidGroup,
                    ResultCodes.LoginLockedOut,
                    ResultCodes.InvalidRegistrationMode -> {
                        dialogState.setDialogResultCode(
                            it,
                            button = DialogButton("Ok") {
                                appActions.appToAccounts()
                            }
                        )
                        true
                    }

                    // An expired session cannot be retried from this screen, so it gets its own
                    // message and also leaves for the accounts screen.
                    ResultCodes.InvalidRegistrationSession -> {
                        dialogState.setDialog(
                            title = "Registration Expired",
                            text = "Your email registration session has expired. Contact admin for a new email registration link.",
                            button = DialogButton("Ok") {
                                appActions.appToAccounts()
                            }
                        )
                        true
                    }

                    // Dismissing this dialog and setting updatePassword means the next
                    // SUBSEQUENT_DEVICE_REGISTRATION submit sends newPassword with updatePassword
                    // true.
                    ResultCodes.LoginPasswordFailsComplexity -> {
                        dialogState.setDialogResultCode(
                            it,
                            button = DialogButton("Ok") {
                                dialogState.dismiss()
                                updatePassword.value = true
                            }
                        )
                        true
                    }
                    // The dialog is only dismissed, so the user stays on the form and can retry
                    // with corrected credentials.
                    ResultCodes.LoginOrPasswordIncorrect -> {
                        dialogState.setDialogResultCode(
                            it,
                            button = DialogButton("Ok") {
                                dialogState.dismiss()
                            }
                        )
                        true
                    }
                    // This is handled like the complexity case, switching the form into
                    // password-update mode.
                    ResultCodes.MustChangePassword -> {
                        dialogState.setDialog(
                            title = "Must change password",
                            text = "You must change your password to continue.",
                            button = DialogButton("Ok") {
                                dialogState.dismiss()
                                updatePassword.value = true
                            }
                        )
                        true
                    }

                    else -> {
                        false
                    }
                }
        }

    /**
     * Saving the account also makes its license the current one.
     */
    private fun saveAccount(account: Account) {
        DataAccess.Config().saveAccount(account)
        DataAccess.Config().currentLicense = account.license
        Log.d("Saved", "FirstACCOUNT")
    }

    /**
     * No network call is made here: the account is built from registrationInfo, with an empty
     * password, 0 where the success path passes themeLight, and the default theme ordinal. It
     * still reads systemConfig, so it requires the config fetch to have finished.
     */
    fun saveSsoAccount() {
        saveAccount(
            account = Account(
                registrationInfo.license,
                registrationInfo.contactId,
                0,
                "",
                systemConfig.groupName,
                Themes.DEFAULT.ordinal,
                url,
                registrationInfo.username,
                SupportedApiVersions.API_9.version,
            )
        )
        MiSecureMessagesApplication.restartAppState()
    }

}
