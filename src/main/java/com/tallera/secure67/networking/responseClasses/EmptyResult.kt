/*
 * Wraps an EmptyResponseData under the JSON key "d" as an MsmResponseResult.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.secure67.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

class EmptyResult(
    @SerializedName("d") override val data: EmptyResponseData
) : MsmResponseResult
