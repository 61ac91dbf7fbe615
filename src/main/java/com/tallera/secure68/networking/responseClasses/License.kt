/*
 * Holds license text, a system name and two integer theme values. Gson fills each one from the
 * JSON key named in its annotation.
 */
package com.tallera.secure68.networking.responseClasses

import com.google.gson.annotations.SerializedName

data class License(
    @SerializedName("License") val license: String,

    @SerializedName("SystemName") val systemName: String,

    @SerializedName("ThemeColor") val themeColor: Int,

    @SerializedName("ThemeLight") val themeLight: Int,
)
