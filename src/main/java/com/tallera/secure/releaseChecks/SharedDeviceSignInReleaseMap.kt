/*
 * Starts shared-device sign-in for the web service version held in the SharedDeviceSetup. Each
 * method acts at once and returns Unit. The 68 and 70 paths call their own sign-in function with
 * the activity, web service URL, license and appActions. secure67 and unsupported versions report
 * an error through setDialog instead.
 */
package com.tallera.secure.releaseChecks

import androidx.activity.ComponentActivity

import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.models.SharedDeviceSetup
import com.tallera.common.utils.ReleaseMap
import com.tallera.secure68.releaseChecks.sharedDeviceSignIn8
import com.tallera.secure70.releaseChecks.sharedDeviceSignIn70

class SharedDeviceSignInReleaseMap(
    private val activity: ComponentActivity,
    private val sharedDeviceSetup: SharedDeviceSetup,
    private val appActions: AppActionsViewModel,
    private val setDialog: (String, String) -> Unit
) : ReleaseMap<Unit> {

    /**
     * Read from the setup on every access rather than stored in the class.
     */
    override val version: Int get() = sharedDeviceSetup.webServiceVersion

    override fun secure67() {
        unsupportedVersion()
    }

    override fun secure68() {
        sharedDeviceSignIn8(
            activity = activity,
            webServiceUrl = sharedDeviceSetup.webServiceUrl,
            license = sharedDeviceSetup.license,
            appActions = appActions
        )
    }

    override fun secure70() {
        sharedDeviceSignIn70(
            activity = activity,
            webServiceUrl = sharedDeviceSetup.webServiceUrl,
            license = sharedDeviceSetup.license,
            appActions = appActions
        )
    }

    /**
     * setDialog takes a title and then a message, and the message names the version that could not
     * be served.
     */
    override fun unsupportedVersion() {
        setDialog(
            "ERROR",
            "Unsupported web service version ${sharedDeviceSetup.webServiceVersion}"
        )
    }

}
