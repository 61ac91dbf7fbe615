/*
 * Implements RegisterLicenseParent, so the license screen's shared logic runs against this view
 * model's dialog state, loading queue, error handler and accounts navigation. Once a license's
 * release is known, license, release and address go to AccountSetupReleaseMap, whose callback can
 * show a dialog.
 */
package com.tallera.secure.registration

import androidx.lifecycle.ViewModel
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.models.DialogButton
import com.tallera.common.models.MsmDialogState
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.secure.releaseChecks.AccountSetupReleaseMap

/**
 * Backs RegisterLicenseScreen: the entered license is looked up (RegisterLicenseParent), and its
 * release's account setup is opened through registerActions.
 */
class RegisterLicenseViewModel(
    appActions: AppActionsViewModel,
    private val registerActions: RegisterActions,
) : ViewModel(), RegisterLicenseParent {
    override val appToAccounts: () -> Unit = appActions::appToAccounts
    override val dialogState = MsmDialogState()
    override val loadingQueue = LoadingQueue()
    /**
     * Declared after appToAccounts and dialogState, which it captures, because Kotlin runs
     * property initializers in order.
     */
    override val defaultErrorHandler: DefaultErrorHandler = commonDefaultErrorHandler(appToAccounts, dialogState)

    override fun getVersionSuccess(license: String, release: Int, webServiceAddress: String) {
        // The callback's dialog has one button, Accounts, which calls appToAccounts.
        AccountSetupReleaseMap(
            registerActions,
            license,
            release,
            webServiceAddress,
        ) { title, body ->
            dialogState.setDialog(title, body, DialogButton("Accounts") { appToAccounts() })
        }.goToRelease()
    }
}
