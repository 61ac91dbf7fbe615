package com.tallera.common.networking.registration.requests

import com.google.gson.annotations.SerializedName
import com.tallera.common.networking.registration.resultClasses.CommonResultTypes

/**
 * Bare reply of GetApiVersion, e.g. {"ApiVersion":9}.
 */
data class ApiVersionResponse(
    @SerializedName("ApiVersion")
    val apiVersion: Int
) : CommonResultTypes.New()
