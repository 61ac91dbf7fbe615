/*
 * Ties one signed-in account's release screens together: it shares the login result and theme
 * flows with LoginViewModel, builds a RepoHolder for server calls, and turns result codes from
 * passcode checks into dialogs or navigation through Actions. Four LocalBroadcastManager receivers
 * are registered as the properties initialise and are unregistered in onCleared, so new-message,
 * notification-click, login-change and contact-change broadcasts reach this model only while it
 * lives. Typed and biometric unlock both end in server validation calls that share one success
 * callback, which hides the passcode lock.
 */
package com.tallera.secure68

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.dataAccess.DataAccess
import com.tallera.common.enums.ResultCodes
import com.tallera.common.getMessageCount.MessageCount
import com.tallera.common.models.Account
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.theme.ThemeOptions
import com.tallera.secure68.networking.responseClasses.EmptyResult
import com.tallera.secure68.networking.responseClasses.LoginResult
import com.tallera.secure68.networking.utils.MsmCallback
import com.tallera.secure68.utils.ChangePasscode
import com.tallera.secure68.utils.ChangePassword
import com.tallera.secure68.utils.RepoHolder
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * View Model for the main classes (data getting, accounts, navigation)
 */
class ReleaseViewModel(
    /**
     * Current Account information
     */
    val account: Account,
    /**
     * Module for navigating around to other ViewModels
     */
    val actions: Actions,
    /**
     * Main Login model that holds the login result, theme and request queue
     */
    private val loginViewModel: LoginViewModel,
    /**
     * File to be shared within the app
     */
    sharedAttachmentUri: Uri?,
    private val closeDrawer: () -> Unit

) : ViewModel() {

    /**
     * Information about the current login, taken from the login model.
     */
    val loginResult: MutableStateFlow<LoginResult> = loginViewModel.loginResult
    /**
     * Same flow objects as the login model, so a theme change made through either model is seen by
     * the other.
     */
    val theme: MutableStateFlow<Int> = loginViewModel.theme
    val lightDark: MutableStateFlow<ThemeOptions> = loginViewModel.lightDark

    /**
     * Each receiver is registered while its property initialises, and the returned object is kept
     * so onCleared can unregister that same receiver.
     */
    private val updateMessageCountReceiver: BroadcastReceiver = registerUpdateMessageCountReceiver()
    private val newMessageReceiver: BroadcastReceiver = registerNotificationClickedBroadcastReceiver()
    private val loginInfoChangedReceiver: BroadcastReceiver = registerLoginInfoChangedReceiver()
    private val contactReceiver: BroadcastReceiver = registerUpdateContactReceiver()


    /**
     * Flag value to mark if the contacts have been updated and the view needs to reload
     */

    var contactsNeedUpdate: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Zero means no window is open: any real clock time is far past 0 + 10000 ms, so
     * inIntentWindow returns false.
     */
    private val intentTimestamp: MutableStateFlow<Long> = MutableStateFlow(0)
    fun resetIntentTimestamp() { intentTimestamp.value = 0 }

    /**
     * A lambda property rather than a method, so callers can take it as a plain () -> Unit.
     */
    val setIntentTimestamp: () -> Unit = { intentTimestamp.value = System.currentTimeMillis() }

    /**
     * True for ten seconds after the intent timestamp was set.
     */
    fun inIntentWindow(): Boolean {
        // Both bounds are exclusive: with the stamp set at 1000 ms, times 1000 and 11000 fall
        // outside and 1001 to 10999 fall inside.
        return System.currentTimeMillis().run { this > intentTimestamp.value && this < intentTimestamp.value + 10000 }
    }

    /**
     * List of the current accounts that are saved in memory.
     */
    private val accounts = DataAccess.Config().accounts

    /**
     * Flow object that persists across multiple different uses of sharing a file.
     */
    private val sharedAttachmentUriState = MutableStateFlow(sharedAttachmentUri)
    /**
     * Reads and writes go through sharedAttachmentUriState; NavHost clears it to null when
     * attachments are not allowed, and the new message screen sets it through
     * setSharedAttachmentUri.
     */
    var sharedAttachmentUri: Uri?
        get() = sharedAttachmentUriState.value
        set(value) {
            sharedAttachmentUriState.value = value
        }


    /**
     * Update the login info of the current account by sending a login request
     * @param showLoading Should the main page show the loading page.
     * @param onComplete Action to take once the info is updated.
     */
    fun getLoginInfo(showLoading: Boolean, onComplete: () -> Unit) {
        // Handed to RepoHolder as a function reference and called by the login-changed and
        // contact-changed receivers.
        loginViewModel.getLoginInfo(showLoading, onComplete)
    }

    /**
     * Function to help the change password class
     */
    fun changePassword(): ChangePassword {
        return loginViewModel.changePassword()
    }

    /**
     * URL that is used to get to the account "status" page.
     */
    val statusUrl: String
        get() = getAuthenticatedUrlString(
            loginResult.value.data.configuration.isStatusUpdateURL + "?App=status"
        )

    /**
     * URL that is used to get to the account "on call" page.
     */
    val onCallUrl: String
        get() = getAuthenticatedUrlString(
            loginResult.value.data.configuration.isStatusUpdateURL + "?App=oncall"
        )

    /**
     * Appends the credentials to a string that already holds a ?, so user a@b with password p&q
     * gives ...?App=status&Login=a%40b&Password=p%26q; with an empty user name the string is
     * returned unchanged.
     */
    private fun getAuthenticatedUrlString(destinationQueryString: String): String {
        // URLEncoder uses form encoding, so a space becomes + rather than %20.
        val encodedUsername =
            URLEncoder.encode(loginResult.value.data.value.isAppsUserName, Charsets.UTF_8.name())
        val encodedPassword =
            URLEncoder.encode(loginResult.value.data.value.isAppsPassword, Charsets.UTF_8.name())

        // Only the encoded user name is tested; an empty name drops both credentials even if a
        // password is stored.
        return if (encodedUsername.isNotEmpty()) {
            "$destinationQueryString&Login=$encodedUsername&Password=$encodedPassword"

        } else {
            destinationQueryString
        }
    }

    /**
     * Form body with the same credentials as the URLs, for example UserName=a%40b&Password=p%26q,
     * and null rather than an empty string when the user name is empty.
     */
    val authenticatedPostData: String?
        get() {
            val encodedUsername =
                URLEncoder.encode(loginResult.value.data.value.isAppsUserName, Charsets.UTF_8.name())
            val encodedPassword =
                URLEncoder.encode(loginResult.value.data.value.isAppsPassword, Charsets.UTF_8.name())

            return if (encodedUsername.isNotEmpty()) {
                "UserName=$encodedUsername&Password=$encodedPassword"
            } else {
                null
            }
        }

    /**
     * Property order matters here: loginResult and contactsNeedUpdate are declared above, so they
     * are already set when passed in, and the repositories receive these same flow objects.
     */
    val repoHolder: RepoHolder = RepoHolder(account, loginViewModel.requestQueue, loginResult, contactsNeedUpdate, this::getLoginInfo)

    fun validatePasscode(passcode: String) {
        // Success hides the passcode lock through Actions; the codes that passcodeError knows
        // become dialogs, and other codes make it return false.
        repoHolder.mainRepo.validatePasscode(passcode, passcodeSuccess(), passcodeError())
    }

    /**
     * Shared by typed and biometric validation, so both unlock paths close the lock the same way.
     */
    private fun passcodeSuccess(): MsmCallback.Success<EmptyResult> {
        return object : MsmCallback.Success<EmptyResult> {
            override fun onSuccess(it: EmptyResult) {
                actions.showPasscode(false)
            }
        }
    }

    private fun passcodeError(): MsmCallback.MsmError {
        return object : MsmCallback.MsmError {

            /**
             * An extension on ReleaseViewModel so the object expression can set the dialog on this
             * model's dialogState, passing null as the second argument.
             */
            private fun ReleaseViewModel.setDialogError(errorCode: ResultCodes, dialogButton: DialogButton) {
                this.dialogState.setDialogResultCode(errorCode, null, dialogButton)
            }

            /**
             * Returning true marks the code as handled here; false leaves it to the caller of this
             * callback.
             */
            override fun resultCodeError(error: ResultCodes): Boolean {
                when (error) {
                    ResultCodes.IncorrectPasscode -> {
                        this@ReleaseViewModel.setDialogError(error, DialogButton(text = "Ok") {
                            dialogState.dismiss()
                        })
                        return true
                    }
                    // After the lockout, the OK button leaves the release for the account list
                    // instead of only closing the dialog.
                    ResultCodes.PasscodeLockedOut -> {
                        this@ReleaseViewModel.setDialogError(error, DialogButton(text = "Ok") {
                            actions.appToAccounts()
                        })
                        return true
                    }
                    // Both codes send the user to set a new passcode; the lock is hidden as well,
                    // or it would stay over the update screen.
                    ResultCodes.PasscodeExpired,
                    ResultCodes.PasscodeFailsComplexity -> {
                        this@ReleaseViewModel.setDialogError(error, DialogButton(text = "Ok") {
                            actions.navigateToUpdatePasscode()
                            this@ReleaseViewModel.dialogState.dismiss()
                            this@ReleaseViewModel.actions.showPasscode(false)
                        })
                        return true
                    }
                    // Handled like an incorrect passcode: the OK button only dismisses the dialog.
                    ResultCodes.PasscodeReuse -> {
                        this@ReleaseViewModel.setDialogError(error, DialogButton(text = "Ok") {
                            this@ReleaseViewModel.dialogState.dismiss()
                        })
                        return true
                    }
                    else -> return false
                }
            }
        }
    }

    /**
     * Each call returns a new ChangePasscode that sends the change through mainRepo, with the
     * screen's own setError wrapped in changePasscodeError.
     */
    fun changePasscode(): ChangePasscode {
        return object : ChangePasscode {
            override fun change(
                old: String,
                new: String,
                setError: (ResultCodes) -> Unit,
                onSuccess: MsmCallback.Success<EmptyResult>
            ) {
                repoHolder.mainRepo.changePasscode(old, new, onSuccess, changePasscodeError(setError))
            }
        }
    }


    /**
     * Unlike passcodeError, these codes show no dialog; they go to setPasscodeError so the update
     * screen can show them itself, and every other code returns false.
     */
    private fun changePasscodeError(setPasscodeError: (ResultCodes) -> Unit): MsmCallback.MsmError {
        return object : MsmCallback.MsmError {
            override fun resultCodeError(error: ResultCodes): Boolean {
                return when (error) {
                    ResultCodes.PasscodeFailsComplexity,
                    ResultCodes.PasscodeReuse,
                    ResultCodes.IncorrectPasscode -> {
                        setPasscodeError(error)
                        true
                    }
                    else -> false
                }
            }
        }
    }

    /**
     * Register a broadcast receiver for new message notifications that updates the message count
     * of the account whose license is sent with the notification.
     */
    private fun registerUpdateMessageCountReceiver(): BroadcastReceiver {
        val intentFilter = IntentFilter("com.tallera.secure.NewMessageNotification")
        val newBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Only the License extra is read; a broadcast without it does nothing.
                val license = intent?.extras?.getString("License")
                if (license != null) {
                    // Refreshes the count of the first account with that license; an unknown
                    // license is ignored.
                    accountsWithCount.firstOrNull {  it.account.license == license }?.getMessageCount()
                }
            }
        }

        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).registerReceiver(newBroadcastReceiver, intentFilter)
        return newBroadcastReceiver
    }

    /**
     * Register a broadcast receiver that navigates to the thread of a clicked notification and closes the drawer.
     */
    private fun registerNotificationClickedBroadcastReceiver(): BroadcastReceiver {
        val intentFilter = IntentFilter("com.tallera.secure.ClickedNewMessageNotification")
        val newBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // getInt returns 0 when threadID is missing, so threadId is null only when the
                // intent or its extras are null; extras without the key navigate with 0.
                val threadId = intent?.extras?.getInt("threadID")
                if (threadId != null) {
                    actions.navigateToThreadFromNotificationClick(threadId)
                    closeDrawer()
                }
            }
        }

        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).registerReceiver(newBroadcastReceiver, intentFilter)
        return newBroadcastReceiver
    }

    private fun registerLoginInfoChangedReceiver(): BroadcastReceiver {
        val intentFilter = IntentFilter("com.tallera.secure.LoginInfoChangedNotification")
        val newBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The completion is empty, since nothing here waits for the refresh.
                getLoginInfo(false) {

                }
            }
        }

        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .registerReceiver(newBroadcastReceiver, intentFilter)
        return newBroadcastReceiver
    }

    /**
     * Receiver to tell the View Model to update the contact list, and the login info when the changed contact
     * is the current account.
     */
    private fun registerUpdateContactReceiver(): BroadcastReceiver {
        val intentFilter = IntentFilter("com.tallera.secure.ContactChangedNotification")
        // Both actions are handled by the one receiver below.
        val intentFilter2 = IntentFilter("com.tallera.secure.ContactListChangedNotification")


        val newBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Without a contactID extra the value read is 0, which matches only an account
                // whose contactId is 0.
                if (intent.getIntExtra("contactID", 0) == account.contactId) {
                    getLoginInfo(false) {

                    }
                }
                // Set for every broadcast of either action, whether or not it concerns the current
                // account.
                contactsNeedUpdate.value = true
            }
        }

        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .registerReceiver(newBroadcastReceiver, intentFilter)
        // The same receiver object is registered under both filters, so the single unregister call
        // in onCleared removes both.
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext)
            .registerReceiver(newBroadcastReceiver, intentFilter2)

        return newBroadcastReceiver
    }

    /**
     * Store the accounts and their message count in a class and forEach the list and get the message for each one
     */
    val accountsWithCount = accounts.map {
        // One MessageCount per stored account, built once when the model is constructed.
        MessageCount(it)
    }



    /**
     * Show the biometric prompt and validate the passcode with its result.
     */
    fun showBiometricPrompt(fragment: Fragment, setSnackbar: (String) -> Unit) {
        // Only strong biometrics are accepted; because device credentials are not allowed, the
        // builder needs the negative button text set here.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setConfirmationRequired(false)
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG
            )
            .setTitle("Biometric unlock")
            .setNegativeButtonText("Cancel")
            .build()
        val biometricPrompt = BiometricPrompt(fragment,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    // User cancel and the Cancel button stay silent; any other error is shown as a
                    // snackbar.
                    if (
                        errorCode != BiometricPrompt.ERROR_USER_CANCELED &&
                        errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON
                    ) {
                        // With no enrolled biometrics, the stored biometric flag is switched off
                        // before the message is shown.
                        if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                            DataAccess.Config().biometricActive = false
                            Log.d("Biometric", "deleted")
                        }
                        setSnackbar(errString.toString())
                    }
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    // A match and a failed match both go to the server, as true or false.
                    validateBiometricPasscode(true)
                }

                override fun onAuthenticationFailed() {
                    // The prompt calls this for each unrecognised attempt while it stays open, so
                    // one prompt can send several false validations.
                    validateBiometricPasscode(false)
                }
            })

        // Stops any authentication still running before a new one starts.
        biometricPrompt.cancelAuthentication()
        biometricPrompt.authenticate(promptInfo)
    }

    private fun validateBiometricPasscode(validated: Boolean) {
        repoHolder.mainRepo.validateBiometricPasscode(validated, passcodeSuccess(), biometricPasscodeError())
    }

    /**
     * The incorrect-passcode result of a failed biometric match is swallowed with no dialog; every
     * other code gets the same handling as a typed passcode.
     */
    private fun biometricPasscodeError(): MsmCallback.MsmError {
        return object : MsmCallback.MsmError {
            override fun resultCodeError(error: ResultCodes): Boolean {
                when (error) {
                    ResultCodes.IncorrectPasscode -> {
                        return true
                    }
                    else -> {}
                }
                return passcodeError().resultCodeError(error)
            }
        }
    }

    /**
     * Declared after the callbacks that use it; they read it only when called, by which time it is
     * set.
     */
    val dialogState = MsmDialogState()

    /**
     * Unassigns this shared device on the server, then deletes the stored accounts and resets the app.
     */
    fun logout() {
        // No error callback is passed; on success the stored accounts are deleted, then cookies
        // are cleared, and the app is reset only once the cookie removal reports back.
        repoHolder.mainRepo.unassignSharedDevice(object : MsmCallback.Success<EmptyResult> {
            override fun onSuccess(data: EmptyResult) {
                DataAccess.Config().deleteAccounts()
                CookieManager.getInstance().removeAllCookies {
                    actions.resetAppState()
                }
            }
        })
    }

    /**
     * Load the contact image of the current account on the IO dispatcher.
     * @param setImage Lambda to be executed that takes a [Bitmap] Parameter and sets the [Bitmap] object with the correct image.
     */
    fun setContactImage(setImage: (Bitmap?) -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        // Starts on the IO dispatcher; the picture flag and version come from the current login
        // result.
        repoHolder.contactImageRepo.setImage(loginResult.value.data.value.hasPicture, account.contactId, loginResult.value.data.value.pictureVersion, setImage)
    }

    fun getMessageCounts() {
        for (count in accountsWithCount) {
            count.getMessageCount()
        }
    }

    /**
     * Unregisters all four receivers registered at construction and disposes RepoHolder before the
     * base call.
     */
    override fun onCleared() {
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).unregisterReceiver(newMessageReceiver)
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).unregisterReceiver(loginInfoChangedReceiver)
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).unregisterReceiver(contactReceiver)
        LocalBroadcastManager.getInstance(MiSecureMessagesApplication.appContext).unregisterReceiver(updateMessageCountReceiver)
        repoHolder.dispose()
        super.onCleared()
    }
}
