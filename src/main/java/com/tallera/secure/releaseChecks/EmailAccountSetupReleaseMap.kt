/*
 * Starts email-based account setup for a web service version. Each versioned hook calls its
 * module's setup function with the same activity, address, registration info and app actions.
 * unsupportedVersion reports the version through the setDialog callback. Choosing the hook is left
 * to ReleaseMap's default goToRelease, which this class does not change.
 */
package com.tallera.secure.releaseChecks

import androidx.activity.ComponentActivity
import com.tallera.common.appActions.AppActionsViewModel
import com.tallera.common.models.EmailRegistrationInfo
import com.tallera.common.utils.ReleaseMap
import com.tallera.secure67.releaseChecks.emailSetup7
import com.tallera.secure68.releaseChecks.emailSetup8
import com.tallera.secure70.releaseChecks.emailSetup70

class EmailAccountSetupReleaseMap(
    override val version: Int,
    private val webServiceAddress: String,
    private val emailRegistrationInfo: EmailRegistrationInfo,
    private val appActions: AppActionsViewModel,
    private val setDialog: (title: String, body: String) -> Unit,
    private val activity: ComponentActivity,
) : ReleaseMap<Unit> {
    override fun goToRelease() {
        super.goToRelease()
    }

    /**
     * Each setup function comes from its own versioned module, so adding a version means adding
     * both a hook and an import.
     */
    override fun secure67() {
        emailSetup7(activity, webServiceAddress, emailRegistrationInfo, appActions)
    }

    override fun secure68() {
        emailSetup8(activity, webServiceAddress, emailRegistrationInfo, appActions)
    }

    override fun secure70() {
        emailSetup70(activity, webServiceAddress, emailRegistrationInfo, appActions)
    }

    override fun unsupportedVersion() {
        setDialog("ERROR", "Unsupported web service version $version")
    }
}
