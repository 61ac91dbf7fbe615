/*
 * Registers a license from email registration details: once the release and web service address
 * for the license are known, getVersionSuccess passes them with the registration info to
 * EmailAccountSetupReleaseMap and starts its release dispatch.
 */
package com.tallera.secure.registration

import androidx.activity.ComponentActivity
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.models.EmailRegistrationInfo
import com.tallera.common.models.MsmDialogState
import com.tallera.common.networking.DefaultErrorHandler
import com.tallera.common.utils.LoadingQueue
import com.tallera.common.utils.commonDefaultErrorHandler
import com.tallera.secure.releaseChecks.EmailAccountSetupReleaseMap
import kotlin.reflect.KFunction0

class EmailRegisterLicense(
    private val emailRegistrationInfo: EmailRegistrationInfo,
    private val appActions: AppActionsViewModel,
    private val setMaterialDialog: (title: String, message: String) -> Unit,
    private val activity: ComponentActivity,
) : RegisterLicenseParent {
    /**
     * Bound reference, so calls run on the appActions instance given to the constructor.
     */
    override val appToAccounts: KFunction0<Unit> = appActions::appToAccounts

    override val dialogState = MsmDialogState()
    override val loadingQueue = LoadingQueue()

    /**
     * Uses the same dialogState as this object, so its errors show in this screen's dialog, and it
     * is given appToAccounts.
     */
    override val defaultErrorHandler: DefaultErrorHandler = commonDefaultErrorHandler(
        appToAccounts = appToAccounts,
        dialogState = dialogState,
    )

    override fun getVersionSuccess(license: String, release: Int, webServiceAddress: String) {
        EmailAccountSetupReleaseMap(
            release,
            webServiceAddress,
            emailRegistrationInfo,
            appActions,
            setMaterialDialog,
            activity,
        ).goToRelease()
    }
}
