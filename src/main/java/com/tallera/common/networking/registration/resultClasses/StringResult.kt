/*
 * Envelope with the string payload under JSON key d, passed to CommonResult.
 */
package com.tallera.common.networking.registration.resultClasses

import com.google.gson.annotations.SerializedName

class StringResult(
    @SerializedName("d")
    override val data: StringResponseData
) : CommonResult(data)
