/*
 * Exposes an EmptyResponseData read from the JSON key "d" as an MsmResponseResult.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

class EmptyResult (
        @SerializedName("d")
        override val data: EmptyResponseData
) : MsmResponseResult
