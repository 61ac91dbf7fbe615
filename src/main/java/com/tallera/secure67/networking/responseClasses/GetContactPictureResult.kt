/*
 * Outer envelope whose single JSON key "d" holds GetContactPictureData, which MsmResponseResult
 * exposes as data.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.secure67.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class GetContactPictureResult(
    @SerializedName("d")
    override val data: GetContactPictureData
): MsmResponseResult
