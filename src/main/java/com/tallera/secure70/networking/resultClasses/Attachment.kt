/*
 * Holds one attachment record as Gson maps it from a response, with JSON keys bound by the
 * SerializedName annotations.
 */
package com.tallera.secure70.networking.resultClasses

import com.tallera.common.enums.FileTypes
import com.google.gson.annotations.SerializedName

data class Attachment(
    @SerializedName("AttachId")
    val attachId: Int,
    @SerializedName("Name")
    val name: String,
    @SerializedName("FileSize")
    val fileSize: Int,
    @SerializedName("FileType")
    val fileType: FileTypes
)
