/*
 * Wraps a GetThreadsData payload that Gson reads from the top-level JSON key d, as
 * MsmResponseResult requires.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class GetThreadsResult(
    @SerializedName("d") override val data: GetThreadsData
): MsmResponseResult
