/*
 * Message priorities that Gson maps to "0" through "2", with Low as "0".
 */
package com.tallera.common.enums

import com.google.gson.annotations.SerializedName

enum class Priority {
    @SerializedName("0")
    Low,
    @SerializedName("1")
    Normal,
    @SerializedName("2")
    High
}
