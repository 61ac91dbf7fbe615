package com.tallera.common.utils

import com.tallera.common.constants.SupportedApiVersions

interface ReleaseMap<T> {
    val version: Int

    /**
     * Go to android release corresponding to version
     * @return release corresponding to version
     * */
    fun goToRelease(): T = when (version) {
        // Versions 7 and 8 are literals. Any version not listed falls through to
        // unsupportedVersion().
        7 -> secure67()
        8 -> secure68()
        SupportedApiVersions.API_9.version -> secure70()
        else -> unsupportedVersion()
    }

    fun secure67(): T
    fun secure68(): T
    fun secure70(): T
    fun unsupportedVersion(): T
}
