/*
 * Three email modes that Gson maps to "0", "1" and "2"; the value= form and the bare form of
 * SerializedName are equivalent.
 */
package com.tallera.common.enums

import com.google.gson.annotations.SerializedName

enum class EmailMode {
    @SerializedName(value="0")
    INITIAL_REGISTRATION,
    @SerializedName(value="1")
    SUBSEQUENT_DEVICE_REGISTRATION,
    @SerializedName("2")
    PASSWORD_PASSCODE_RESET
}
