/*
 * Outer quick-phrases reply envelope; Gson reads its whole payload from the JSON key "d".
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.secure67.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

class QuickPhrasesResult(
    @SerializedName("d")
    override val data: QuickPhrasesResultData
) : MsmResponseResult
