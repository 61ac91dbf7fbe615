/*
 * Wraps ReplyThreadData, which Gson reads from the top-level JSON key "d" of the response.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class ReplyThreadResult (
    @SerializedName("d")
    override val data: ReplyThreadData
) : MsmResponseResult
