/*
 * Outer wrapper whose single JSON key d carries the thread-list payload for Gson.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.secure67.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class GetThreadsResult(
    @SerializedName("d")
    override val data: GetThreadsData
) : MsmResponseResult
