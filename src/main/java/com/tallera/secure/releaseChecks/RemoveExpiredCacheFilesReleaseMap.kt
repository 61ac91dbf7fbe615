package com.tallera.secure.releaseChecks

import com.tallera.common.utils.ReleaseMap
import com.tallera.secure67.caches.clearExpiredCacheFiles7
import com.tallera.secure68.caches.clearExpiredCacheFiles8
import com.tallera.secure70.caches.clearExpiredCacheFiles70

/**
 * Clears expired cache files for a license using the cleanup function of the matching web service
 * version. An unsupported version leads to no cleanup and no error.
 */
class RemoveExpiredCacheFilesReleaseMap(
    override val version: Int,
    private val license: String
) : ReleaseMap<Unit> {
    override fun goToRelease() {
        super.goToRelease()
    }

    override fun secure67() {
        clearExpiredCacheFiles7(license)
    }

    override fun secure68() {
        clearExpiredCacheFiles8(license)
    }

    override fun secure70() {
        clearExpiredCacheFiles70(license)
    }

    /**
     * Unlike the other release maps, this one shows no dialog for an unsupported version.
     */
    override fun unsupportedVersion() {
        // No cache cleanup for unsupported versions
    }
}
