/*
 * Outer new-thread reply envelope; Gson reads its whole payload from the JSON key "d".
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.secure67.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class NewThreadResult(
    @SerializedName("d")
    override val data: NewThreadData
    ) : MsmResponseResult
