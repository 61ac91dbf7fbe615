/*
 * Holds API levels 7 and 8 as ints, and level 9 as a Release.
 */
package com.tallera.common.constants

import com.tallera.common.models.Release

object SupportedApiVersions {
    const val API_7 = 7
    const val API_8 = 8
    val API_9 = Release(9, "version9")
}
