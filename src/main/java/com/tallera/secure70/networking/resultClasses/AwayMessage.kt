/*
 * Gson-mapped away message whose raw text may arrive as null.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.AwayMessageTypes
import com.google.gson.annotations.SerializedName

data class AwayMessage(
    @SerializedName("Id")
    val id: Int,
    @SerializedName("Text")
    private val _text: String?,
    @SerializedName("Type")
    val type: AwayMessageTypes,
) {
    /**
     * A null text reads as an empty string here.
     */
    val text: String get() = _text ?: ""
}
