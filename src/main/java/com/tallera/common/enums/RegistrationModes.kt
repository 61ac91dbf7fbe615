/*
 * Three registration modes, held in JSON by Gson as "0", "1" and "2".
 */
package com.tallera.common.enums

import com.google.gson.annotations.SerializedName

enum class RegistrationModes {
    @SerializedName("0")
    SELF_REGISTRATION,
    @SerializedName("1")
    HIGHER_SECURITY,
    @SerializedName("2")
    EMAIL_REGISTRATION
}
