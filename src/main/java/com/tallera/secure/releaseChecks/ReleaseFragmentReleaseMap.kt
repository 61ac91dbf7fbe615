package com.tallera.secure.releaseChecks

import android.net.Uri
import androidx.fragment.app.FragmentManager
import com.tallera.common.models.Account
import com.tallera.common.utils.ReleaseMap
import com.tallera.secure67.releaseChecks.goToRelease7
import com.tallera.secure68.releaseChecks.goToRelease8
import com.tallera.secure70.releaseChecks.goToRelease70

/**
 * Opens the release screen for an account, taking the version from the account rather than from a
 * constructor argument. Each versioned hook passes the account, fragment manager and the optional
 * thread id and shared URI to its module's navigation function. An unsupported version shows a
 * dialog.
 */
class ReleaseFragmentReleaseMap(
    private val account: Account,
    private val supportFragmentManager: FragmentManager,
    private val threadId: Int?,
    private val sharedUri: Uri?,
    private val setDialog: (title: String, body: String) -> Unit,
) : ReleaseMap<Unit> {
    override fun goToRelease() {
        super.goToRelease()
    }

    /**
     * A getter rather than a stored value, so it reads account.webserviceVersion on each access.
     */
    override val version: Int get() {
        return account.webserviceVersion
    }

    override fun secure67() {
        // threadId and sharedUri may be null and are passed on unchanged.
        goToRelease7(account, supportFragmentManager, threadId, sharedUri)
    }

    override fun secure68() {
        goToRelease8(account, supportFragmentManager, threadId, sharedUri)
    }

    override fun secure70() {
        goToRelease70(account, supportFragmentManager, threadId, sharedUri)
    }

    override fun unsupportedVersion() {
        setDialog("ERROR", "Unsupported web service version ${account.webserviceVersion}")
    }
}
