/*
 * Serves a signed-in account: it holds state shared with LoginViewModel, sends passcode, biometric
 * and logout requests through the repositories in RepoHolder, and turns their result codes into
 * dialogs or navigation through Actions. Five local broadcast receivers are registered while the
 * object is built and removed in onCleared; they refresh message counts, open threads, reload
 * login info and apply role changes. Passcode checks flow from validatePasscode or the biometric
 * prompt to mainRepo, then back through passcodeSuccess or an error object that returns true when
 * it has handled a result code.
 */
package com.tallera.secure70

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ResultCodes
import com.tallera.common.getMessageCount.MessageCount
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.secure70.controllers.ContactImageController
import com.tallera.secure70.networking.resultClasses.ResultCodeResult
import com.tallera.secure70.networking.resultClasses.Role
import com.tallera.secure70.networking.utils.MsmCallback
import com.tallera.secure70.repositories.ContactImageRepo
import com.tallera.secure70.repositories.RecipientsRepo
import com.tallera.secure70.utils.ChangePasscode
import com.tallera.secure70.utils.RepoHolder
import java.net.URLEncoder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Built only through factory, which supplies these constructor arguments.
 */
class ReleaseViewModel(
    val account: Account,
    val actions: Actions,
    private val loginViewModel: LoginViewModel,
    sharedAttachmentUri: Uri?,
    private val closeDrawer: () -> Unit,
    // this ViewModel will mainly be concerned with the authenticated user
) : ViewModel(), ContactImageController {
    /**
     * These four are the login view model's own objects, so changes made by either view model are
     * seen by both.
     */
    val loginResult = loginViewModel.loginResult
    val systemConfig = loginViewModel.systemConfig
    val theme = loginViewModel.theme
    val lightDark = loginViewModel.lightDark

    /**
     * Each receiver is registered with LocalBroadcastManager as its property is initialised, so
     * all five are live once construction finishes until onCleared removes them.
     */
    private val updateMessageCountReceiver = registerUpdateMessageCountReceiver()
    private val newMessageReceiver = registerNotificationClickedBroadcastReceiver()
    private val loginInfoChangedReceiver = registerLoginInfoChangedReceiver()
    private val roleChangedReceiver = registerRoleChangedReceiver()
    private val contactChangedReceiver = registerUpdateContactReceiver()

    /**
     * Passed into RepoHolder, so repositories and UI observe the same flag.
     */
    var contactsNeedUpdate = MutableStateFlow(false)

    /**
     * Zero means no window is open.
     */
    private var intentTimestamp = MutableStateFlow(0L)
    fun resetIntentTimestamp() { intentTimestamp.value = 0 }
    /**
     * True only within the 10 000 ms after setIntentTimestamp, e.g. set at t=5 000 gives true for
     * 5 000 < now < 15 000; after a reset the window is (0, 10 000) in epoch time, which the
     * current clock never falls into.
     */
    fun inIntentWindow(): Boolean = System.currentTimeMillis() > intentTimestamp.value && System.currentTimeMillis() < (intentTimestamp.value + 10 * 1000)
    val setIntentTimestamp: () -> Unit = { intentTimestamp.value = System.currentTimeMillis() }

    /**
     * Read from stored config once, when the view model is built.
     */
    private var accounts = DataAccess.Config().accounts
    private val sharedAttachmentUriState: MutableStateFlow<Uri?> = MutableStateFlow(sharedAttachmentUri)
    var sharedAttachmentUri: Uri?
        get() = sharedAttachmentUriState.value
        set(value) {
            sharedAttachmentUriState.value = value
        }


    /**
     * Built once from that snapshot, so accounts added or deleted later are not reflected here;
     * the receivers and getMessageCounts act on these objects.
     */
    val accountsWithCount: List<MessageCount> = accounts.map { msmAccount ->
        MessageCount(msmAccount)
    }

    val dialogState = MsmDialogState()

    /**
     * Repositories get this account, the shared request queue and login result, the contacts flag,
     * and getLoginInfo so they can ask for a reload themselves.
     */
    val repoHolder = RepoHolder(account, loginViewModel.requestQueue, loginResult, contactsNeedUpdate, ::getLoginInfo)
    val recipientsRepo: RecipientsRepo = repoHolder.accessContactsRepo()
    override val contactImageRepo: ContactImageRepo
        get() = repoHolder.contactImageRepo


    /**
     * Delegates so repositories and receivers reload login data through the login view model.
     */
    fun getLoginInfo(showLoading: Boolean, onComplete: () -> Unit) {
        loginViewModel.getLoginInfo(showLoading, onComplete)
    }

    fun changePassword() = loginViewModel.changePassword()

    private fun unassignSharedDevice() {
        // Local account data is cleared only in the success callback; on failure nothing local is
        // removed.
        repoHolder.mainRepo.unassignSharedDevice(onUnassignSharedDeviceComplete())
    }

    private fun onUnassignSharedDeviceComplete(): MsmCallback.Success<ResultCodeResult> = object : MsmCallback.Success<ResultCodeResult> {
        override fun onSuccess(it: ResultCodeResult) {
            // Stored accounts are deleted first, then all WebView cookies; resetAppState runs only
            // once cookie removal reports completion.
            DataAccess.Config().deleteAccounts()
            CookieManager.getInstance().removeAllCookies {
                actions.resetAppState()
            }
        }
    }

    // statusUrls start
    val statusUrl: String get() {
        // Adds the App parameter after "?", so getAuthenticatedUrlString can join further
        // parameters with "&".
        val destQs = loginResult.value.configuration.isStatusUpdateURL + "?App=status"
        return getAuthenticatedUrlString(destQs)
    }

    val onCallUrl: String get() {
        val destQs = loginResult.value.configuration.isStatusUpdateURL + "?App=oncall"
        return getAuthenticatedUrlString(destQs)
    }

    /**
     * Both values are form-encoded before joining, e.g. user "a b" and password "p&q" on base
     * U?App=status give U?App=status&Login=a+b&Password=p%26q, keeping a "&" in the password from
     * splitting the query.
     */
    private fun getAuthenticatedUrlString(destinationQueryString: String): String {
        val username = URLEncoder.encode(loginResult.value.value.isAppsUserName, Charsets.UTF_8.name())
        val password = URLEncoder.encode(loginResult.value.value.isAppsPassword, Charsets.UTF_8.name())
        // An empty encoded username means there is nothing to attach, and the URL is returned
        // unchanged.
        return if (username.isNotEmpty()) { // attach the login information to the end of the url
            "$destinationQueryString&Login=$username&Password=$password"
        } else {
            destinationQueryString
        }
    }

    /**
     * Form body for a POST with the same encoded credentials, or null when there is no username,
     * letting callers skip posting.
     */
    val authenticatedPostData: String? get() {

        val username = URLEncoder.encode(loginResult.value.value.isAppsUserName, Charsets.UTF_8.name())
        val password = URLEncoder.encode(loginResult.value.value.isAppsPassword, Charsets.UTF_8.name())
        return if (username.isNotEmpty()) {
            "UserName=$username&Password=$password"
        } else {
            null
        }
    }
    // statusUrls end

    fun validatePasscode(passcode: String) {
        // The passcode goes to the server; the outcome arrives through passcodeSuccess or
        // passcodeError.
        repoHolder.mainRepo.validatePasscode(passcode, passcodeSuccess(), passcodeError())
    }

    /**
     * Hides the passcode screen; also used after a successful biometric check.
     */
    private fun passcodeSuccess(): MsmCallback.Success<ResultCodeResult> = object : MsmCallback.Success<ResultCodeResult> {
        override fun onSuccess(it: ResultCodeResult) {
            actions.showPasscode(false)
        }
    }

    private fun passcodeError(): MsmCallback.MsmError =
        object : MsmCallback.MsmError {

            // Shows a dialog for each handled code and returns true; any other code returns false
            // and is not handled here.
            override fun resultCodeError(error: ResultCodes): Boolean {
                fun setError(code: ResultCodes, onDismiss: DialogButton) {
                    dialogState.setDialogResultCode(code, null, onDismiss)
                }
                when (error) {
                    // A wrong passcode just closes the dialog, leaving the passcode screen up for
                    // another try.
                    ResultCodes.IncorrectPasscode -> setError(
                        error,
                        DialogButton(
                            text = "Ok",
                            onClick = { dialogState.dismiss() },
                        ),
                    )
                    // The passcode must be replaced: the button opens the update screen, then
                    // closes the dialog and hides the passcode screen.
                    ResultCodes.PasscodeExpired, ResultCodes.PasscodeFailsComplexity -> {
                        setError(
                            error,
                            DialogButton(
                                text = "Ok",
                                onClick = {
                                    actions.navigateToUpdatePasscode()
                                    dialogState.dismiss()
                                    actions.showPasscode(false)
                                },
                            ),
                        )
                    }
                    // On lockout the button sends the app back to the accounts screen instead of
                    // closing the dialog.
                    ResultCodes.PasscodeLockedOut -> {
                        setError(
                            error,
                            DialogButton(
                                text = "Ok",
                                onClick = {
                                    actions.appToAccounts()
                                },
                            ),
                        )
                    }
                    ResultCodes.PasscodeReuse -> {
                        setError(
                            error,
                            DialogButton(
                                text = "Ok",
                                onClick = { dialogState.dismiss() },
                            ),
                        )
                    }
                    else -> return false
                }
                return true
            }
        }

    /**
     * Each call returns a new object whose change sends old and new passcodes to mainRepo, with
     * the caller's success callback and error setter.
     */
    fun changePasscode(): ChangePasscode = object : ChangePasscode {
        override fun change(old: String, new: String, setError: (ResultCodes) -> Unit, onSuccess: MsmCallback.Success<ResultCodeResult>) {
            repoHolder.mainRepo.changePasscode(old, new, onSuccess, changePasscodeError(setError))
        }
    }

    private fun changePasscodeError(setPasscodeError: (ResultCodes) -> Unit): MsmCallback.MsmError =
        object : MsmCallback.MsmError {
            override fun resultCodeError(error: ResultCodes): Boolean {
                when (error) {
                    // These three codes go to the caller's setter, not a dialog; any other code
                    // returns false.
                    ResultCodes.PasscodeFailsComplexity, ResultCodes.PasscodeReuse, ResultCodes.IncorrectPasscode -> {
                        setPasscodeError(error)
                    }
                    else -> return false
                }
                return true
            }
        }

    // Broadcast receivers

    private fun registerUpdateMessageCountReceiver(): BroadcastReceiver {
        // Fires on new-message notifications carrying a "License" extra.
        val filter = IntentFilter("com.tallera.secure.NewMessageNotification")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Without an intent, extras or License string the broadcast is ignored.
                val intentUri = intent?.extras?.getString("License") ?: return
                // A license matching none of the accounts loaded at construction is ignored.
                val account = accountsWithCount.find { it.account.license == intentUri }
                account?.getMessageCount()
            }
        }
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).registerReceiver(receiver, filter)
        return receiver
    }

    private fun registerNotificationClickedBroadcastReceiver(): BroadcastReceiver {
        val filter = IntentFilter("com.tallera.secure.ClickedNewMessageNotification")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Bundle.getInt returns 0 for a missing key, so only a missing intent or extras
                // bundle stops the navigation.
                val intentUri = intent?.extras?.getInt("threadID") ?: return
                actions.navigateToThreadFromNotificationClick(intentUri)
                // The drawer is closed after navigating so the opened thread is visible.
                closeDrawer()
            }
        }
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).registerReceiver(receiver, filter)
        return receiver
    }

    private fun registerLoginInfoChangedReceiver(): BroadcastReceiver {
        val filter = IntentFilter("com.tallera.secure.LoginInfoChangedNotification")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Reloads without a loading indicator and nothing to do on completion.
                getLoginInfo(showLoading = false) {}
            }
        }
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).registerReceiver(receiver, filter)
        return receiver
    }

    private fun registerRoleChangedReceiver(): BroadcastReceiver {
        val filter = IntentFilter("com.tallera.secure.RoleChangedNotification")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // -1 is the default for a missing extra, and only ids of 0 or more are handled.
                val roleId = intent.getIntExtra("roleId", -1)
                if (roleId > -1) {
                    val roleDeleted = intent.getBooleanExtra("roleDeleted", false)
                    val version = intent.getIntExtra("version", -1)
                    // Runs in viewModelScope, so pending work is cancelled when the view model is
                    // cleared.
                    viewModelScope.launch {
                        if (roleDeleted) {
                            recipientsRepo.roleDeleted(roleId, version)
                        } else {
                            recipientsRepo.roleChanged(roleId, version)
                        }
                    }
                }
            }
        }
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).registerReceiver(receiver, filter)
        return receiver
    }

    private fun registerUpdateContactReceiver(): BroadcastReceiver {
        val filter = IntentFilter("com.tallera.secure.ContactChangedNotification")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val license = intent.getStringExtra("License") ?: return
                // A missing contactID reads as 0.
                val contactId = intent.getIntExtra("contactID", 0)
                val version = intent.getIntExtra("version", -1)
                // Only a change to this account's own contact triggers a reload.
                if (account.license == license && contactId == account.contactId) {
                    getLoginInfo(showLoading = false) {}
                }
            }
        }
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).registerReceiver(receiver, filter)
        return receiver
    }

    fun showBiometricPrompt(
        fragment: Fragment,
        setSnackbar: (String) -> Unit,
    ) {
        // Strong biometrics only, no confirmation step after a match, and a Cancel button as the
        // negative action.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setConfirmationRequired(false)
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .setTitle("Biometric unlock")
            .setNegativeButtonText("Cancel")
            .build()

        val biometricPrompt = BiometricPrompt(
            fragment, object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(
                    errorCode: Int,
                    errString: CharSequence
                ) {
                    super.onAuthenticationError(errorCode, errString)
                    // Cancelling by the user or the Cancel button closes the prompt with no
                    // message.
                    if (errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) return
                    // With no biometrics enrolled, the stored biometric setting is switched off
                    // before the error is shown.
                    if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                        DataAccess.Config().biometricActive = false
                        Log.d("Biometric", "deleted")
                    }
                    setSnackbar(errString.toString())
                }

                override fun onAuthenticationSucceeded(
                    result: BiometricPrompt.AuthenticationResult
                ) {
                    // A match is sent to the server as validated=true; the server's reply decides
                    // whether the passcode screen is hidden.
                    validateBiometricPasscode(true)
                }

                override fun onAuthenticationFailed() {
                    // Called for each rejected attempt while the prompt stays open, so each one
                    // reports validated=false.
                    validateBiometricPasscode(false)
                }
            })
        // Cancels any authentication in progress before starting this one.
        biometricPrompt.cancelAuthentication()
        biometricPrompt.authenticate(promptInfo)
    }

    internal fun validateBiometricPasscode(validated: Boolean) {
        repoHolder.mainRepo.validateBiometricPasscode(validated, passcodeSuccess(), biometricPasscodeError())
    }

    /**
     * Like passcodeError, except that IncorrectPasscode is marked handled with no dialog, so
     * failed biometric attempts stay silent.
     */
    private fun biometricPasscodeError(): MsmCallback.MsmError = object : MsmCallback.MsmError {
        override fun resultCodeError(it: ResultCodes): Boolean {
            if (it == ResultCodes.IncorrectPasscode) return true // don't show a dialog if biometric validation fails for security
            // A fresh passcodeError object handles every other code, e.g. PasscodeLockedOut still
            // shows its dialog.
            return passcodeError().resultCodeError(it)
        }
    }

    /**
     * Asks each account built at construction to refresh its count.
     */
    fun getMessageCounts() {
        accountsWithCount.forEach { mc -> mc.getMessageCount()
        }
    }

    companion object {
        /**
         * The view model is created from the captured arguments whatever class is asked for, so
         * the unchecked cast is only valid for ReleaseViewModel.
         */
        fun factory(
            account: Account,
            actions: Actions,
            loginViewModel: LoginViewModel,
            sharedAttachmentUri: Uri?,
            closeDrawer: () -> Unit,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ReleaseViewModel(
                    account,
                    actions,
                    loginViewModel,
                    sharedAttachmentUri,
                    closeDrawer,
                ) as T
            }
        }
    }

    /**
     * Declared after recipientsRepo so the repository exists when this flow is built; the flow is
     * tied to viewModelScope.
     */
    val rolesList: StateFlow<List<Role>> = recipientsRepo.getRolesListFlow(viewModelScope)

    fun logout() {
        // Logout only sends the unassign request; local accounts and cookies are cleared in its
        // success callback.
        unassignSharedDevice()
    }

    override fun onCleared() {
        // All five receivers registered at construction are removed here, so none outlives the
        // view model.
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).unregisterReceiver(newMessageReceiver)
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).unregisterReceiver(loginInfoChangedReceiver)
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).unregisterReceiver(updateMessageCountReceiver)
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).unregisterReceiver(contactChangedReceiver)
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).unregisterReceiver(roleChangedReceiver)
        // Repositories are disposed after the receivers are removed, so no later broadcast reaches
        // a disposed repository.
        repoHolder.dispose()
        super.onCleared()
    }
}
