/*
 * Three away message types, carried in JSON by Gson as "0", "1" and "2".
 */
package com.tallera.common.enums

import com.google.gson.annotations.SerializedName

enum class AwayMessageTypes {
    @SerializedName("0")
    SYSTEM,
    @SerializedName("1")
    GROUP,
    @SerializedName("2")
    USER
}
