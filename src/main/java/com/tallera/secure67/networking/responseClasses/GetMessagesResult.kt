/*
 * Wraps a GetThreadMessagesData payload that Gson reads from the response's top-level "d" key.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.secure67.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class GetMessagesResult(
    @SerializedName("d")
    override val data: GetThreadMessagesData
) : MsmResponseResult
