/*
 * Dialing modes, which Gson serializes as the strings "0", "1" and "2".
 */
package com.tallera.secure70.models.enums

import com.google.gson.annotations.SerializedName

enum class DialingMode {
    @SerializedName("0")
    Phone,
    @SerializedName("1")
    Disa,
    @SerializedName("2")
    Option
}
