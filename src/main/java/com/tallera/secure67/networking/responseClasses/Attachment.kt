/*
 * Holds one attachment's id, name, size in an Int, and file type, mapped by Gson from capitalized
 * JSON keys.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.common.enums.FileTypes
import com.google.gson.annotations.SerializedName

data class Attachment(
    @SerializedName("AttachId") val attachId: Int,
    @SerializedName("Name") val name: String,
    @SerializedName("FileSize") val fileSize: Int,
    @SerializedName("FileType") val fileType: FileTypes
)
