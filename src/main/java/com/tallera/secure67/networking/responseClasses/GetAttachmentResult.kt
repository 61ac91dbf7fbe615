/*
 * Wraps a GetAttachmentData under the JSON key "d", the same envelope EmptyResult uses.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.secure67.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class GetAttachmentResult(
    @SerializedName("d") override val data: GetAttachmentData
) : MsmResponseResult
