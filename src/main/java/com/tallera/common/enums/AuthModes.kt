/*
 * Names two authentication modes, which Gson reads and writes as "0" and "1".
 */
package com.tallera.common.enums

import com.google.gson.annotations.SerializedName

enum class AuthModes {
    @SerializedName("0")
    MSM,
    @SerializedName("1")
    SSO
}
