/*
 * Wraps NewThreadData, which the JSON response nests under the single key d, as an
 * MsmResponseResult.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class NewThreadResult(
    @SerializedName("d")
    override val data: NewThreadData
) : MsmResponseResult
