/*
 * Wraps a GetAttachmentData under the JSON key d as this MsmResponseResult's data.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class GetAttachmentResult(@SerializedName("d") override val data: GetAttachmentData) : MsmResponseResult
