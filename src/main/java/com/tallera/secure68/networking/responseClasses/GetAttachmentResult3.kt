/*
 * Wraps the File-valued GetAttachmentData3 under JSON key d as an MsmResponseResult.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class GetAttachmentResult3(@SerializedName("d") override val data: GetAttachmentData3) : MsmResponseResult
