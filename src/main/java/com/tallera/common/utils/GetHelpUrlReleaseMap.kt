/*
 * Maps a release to its help page URL through ReleaseMap. Unsupported versions get the same page
 * as secure68.
 */
package com.tallera.common.utils

class GetHelpUrlReleaseMap(override val version: Int) : ReleaseMap<String> {
    override fun secure67(): String = "https://docs.example/help/android/miSecureMessages6_7.htm"
    override fun secure68(): String  = "https://docs.example/help/android/miSecureMessages6_8.htm"
    override fun secure70(): String = "https://docs.example/help/android/SM_AndroidUserGuide7_0.htm"
    override fun unsupportedVersion() = "https://docs.example/help/android/miSecureMessages6_8.htm"
}
