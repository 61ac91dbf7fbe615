/*
 * Gson-mapped license details: license text, system name and two integer theme settings, with text
 * fields defaulting to empty.
 */
package com.tallera.secure70.networking.resultClasses

import com.google.gson.annotations.SerializedName

data class License(@SerializedName("License")private val _license: String?,
                   @SerializedName("SystemName") private val _systemName: String?,
                   @SerializedName("ThemeColor") val themeColor: Int,
                   @SerializedName("ThemeLight") val themeLight: Int) {
    /**
     * Null license text becomes an empty string.
     */
    val license: String get() { return _license ?: "" }
    val systemName: String get() { return _systemName ?: "" }
}
