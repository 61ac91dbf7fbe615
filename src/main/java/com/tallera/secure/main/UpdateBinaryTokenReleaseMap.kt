/*
 * Updates an account's binary token through the handler for its web service release; releases 68
 * and 70 call their own update functions, while 67 and unsupported versions do nothing.
 */
package com.tallera.secure.main

import com.tallera.common.models.Account
import com.tallera.common.utils.ReleaseMap
import com.tallera.secure68.releaseChecks.updateBinaryToken8
import com.tallera.secure70.releaseChecks.updateBinaryToken70

class UpdateBinaryTokenReleaseMap(private val account: Account, private val binaryToken: String) : ReleaseMap<Unit> {
    override val version: Int
        get() = account.webserviceVersion

    override fun secure67() {

    }

    override fun secure68() {
        updateBinaryToken8(account, binaryToken)
    }

    override fun secure70() {
        updateBinaryToken70(account, binaryToken)
    }

    override fun unsupportedVersion() {}
    /**
     * Re-declared public so callers can start the dispatch; it only calls the base implementation.
     */
    public override fun goToRelease() {
        super.goToRelease()
    }
}
