/*
 * Opens the account setup screen that matches a web service version. Each secure67, secure68 and
 * secure70 hook passes the same address and license to its own RegisterActions navigation method.
 * unsupportedVersion shows an error through the supplied dialog callback. Choosing among the hooks
 * is left to ReleaseMap's default goToRelease.
 */
package com.tallera.secure.releaseChecks

import com.tallera.common.utils.ReleaseMap
import com.tallera.secure.registration.RegisterActions

class AccountSetupReleaseMap(
    private val registerActions: RegisterActions,
    private val license: String,
    override val version: Int,
    private val webServiceAddress: String,
    private val showAppToAccountsDialog: (title:String, body:String) -> Unit,
) : ReleaseMap<Unit> {
    override fun goToRelease() {
        super.goToRelease()
    }

    override fun secure67() {
        registerActions.navigateToSetup67(
            webServiceAddress,
            license
        )
    }

    override fun secure68() {
        registerActions.navigateToSetup68(
            webServiceAddress,
            license
        )
    }

    override fun secure70() {
        registerActions.navigateToSetup70(
            webServiceAddress,
            license
        )
    }

    /**
     * The message includes the rejected version number so the user can report it.
     */
    override fun unsupportedVersion() {
        showAppToAccountsDialog(
            "ERROR",
            "Unsupported web service version $version"
        )
    }
}
