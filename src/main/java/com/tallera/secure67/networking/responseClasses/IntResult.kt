/*
 * Outer wrapper mapping the JSON key d to a single-integer payload.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.secure67.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class IntResult(
    @SerializedName("d")
    override val data: IntResultData
): MsmResponseResult
