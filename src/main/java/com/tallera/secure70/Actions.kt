/*
 * Holds shared navigation and screen state: the SSO value, release step, passcode flag, dialog
 * state and loading queue, as Compose MutableState so readers recompose when the setters below
 * change them. Account and reset actions are passed on to AppActionsViewModel or the application
 * object.
 */
package com.tallera.secure70

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavController
import com.tallera.common.MiSecureMessagesApplication
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.models.MsmDialogState
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.secure70.LoginViewModel.SSO
import com.tallera.secure70.models.ReleaseState

class Actions(override val navController: NavController, val appActions: AppActionsViewModel): MainRouter {
    val sso: MutableState<SSO?> = mutableStateOf(null)

    val releaseState: MutableState<ReleaseState> = mutableStateOf(ReleaseState.Main)
    val passcodeState = mutableStateOf(false)

    val dialogState: MsmDialogState = MsmDialogState()

    /**
     * The handler receives appToAccounts as a function reference, so error handling can route the
     * user back to the accounts screen.
     */
    val defaultErrorHandler: DefaultErrorHandler = commonDefaultErrorHandler(::appToAccounts, dialogState)

    val loadingQueue = LoadingQueue()

    fun appToAccounts() = appActions.appToAccounts()

    /**
     * Opens the address outside the app, in the device's browser.
     */
    fun appToExternal(url: String, context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
    fun resetAppState() = appActions.resetAppState()

    fun resetAppToMain() {
        MiSecureMessagesApplication.restartAppState()
    }

    /**
     * Kept as a lambda value rather than a method so screens can take it directly as a callback;
     * passing null clears the stored SSO.
     */
    val showSso: (SSO?) -> Unit = {
        sso.value = it
    }

    fun releaseToEnterPassword() {
        releaseState.value = ReleaseState.EnterPassword
    }

    fun releaseToUpdatePassword() {
        releaseState.value = ReleaseState.UpdatePassword
    }

    fun showPasscode(value: Boolean) {
        passcodeState.value = value
    }
}
