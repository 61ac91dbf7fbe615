/*
 * Wraps the system-config payload, read by Gson from the JSON key "d", as an MsmResponseResult.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class GetSystemConfigResult(
    @SerializedName("d")
    override val data: GetSystemConfigData
) : MsmResponseResult
