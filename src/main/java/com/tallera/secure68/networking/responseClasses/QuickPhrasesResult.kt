/*
 * Wraps QuickPhrasesResultData, which the JSON response nests under the key d, as an
 * MsmResponseResult.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

class QuickPhrasesResult(
    @SerializedName("d")
    override val data: QuickPhrasesResultData
) : MsmResponseResult
