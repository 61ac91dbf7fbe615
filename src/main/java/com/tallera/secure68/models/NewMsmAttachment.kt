/*
 * An MsmAttachment that also carries a Base64 thumbnail string and a Uri. fileSize and uri are its
 * only mutable properties.
 */
package com.tallera.secure68.models

import android.graphics.Bitmap
import android.net.Uri
import com.tallera.common.enums.FileTypes

data class NewMsmAttachment(
    override val attachmentId: Int,
    override var fileSize: Long,
    override val fileType: FileTypes,
    override val thumbnail: Bitmap?,
    override val name: String,
    val base64Thumbnail: String,
    var uri: Uri
) : MsmAttachment
