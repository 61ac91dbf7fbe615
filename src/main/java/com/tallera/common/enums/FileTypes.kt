/*
 * File kinds that Gson reads and writes as "0" through "4", with UNDEFINED taking "0".
 */
package com.tallera.common.enums

import com.google.gson.annotations.SerializedName

enum class FileTypes {
    @SerializedName("0")
    UNDEFINED,
    @SerializedName("1")
    PHOTO,
    @SerializedName("2")
    VIDEO,
    @SerializedName("3")
    AUDIO,
    @SerializedName("4")
    PDF;
}
