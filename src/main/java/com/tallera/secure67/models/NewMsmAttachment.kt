/*
 * Pairs the MsmAttachment properties with a base64 thumbnail string and a content Uri; fileSize
 * and uri stay reassignable.
 */
package com.tallera.secure67.models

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
    var uri: Uri,
) : MsmAttachment
