/*
 * Maps each dialing mode to the numeric string Gson reads and writes.
 */
package com.tallera.secure68.models.enums

import com.google.gson.annotations.SerializedName

enum class DialingMode {
    @SerializedName("0")
    Phone,

    @SerializedName("1")
    Disa,

    @SerializedName("2")
    Option
}
