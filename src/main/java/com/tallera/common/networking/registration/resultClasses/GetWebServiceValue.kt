/*
 * Nested Value object; Gson reads WebServiceAddress as text and Release as an integer.
 */
package com.tallera.common.networking.registration.resultClasses

import com.google.gson.annotations.SerializedName

data class GetWebServiceValue(
    @SerializedName("WebServiceAddress")
    val webServiceAddress: String,
    @SerializedName("Release")
    val release: Int
)
