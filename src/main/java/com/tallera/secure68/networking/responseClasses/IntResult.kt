/*
 * Wraps an IntResultData payload that Gson reads from the top-level JSON key d, meeting the
 * MsmResponseResult contract.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class IntResult(
    @SerializedName("d")
    override val data: IntResultData
) : MsmResponseResult
