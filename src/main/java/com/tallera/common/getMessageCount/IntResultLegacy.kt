/*
 * Legacy reply wrapper whose "d" JSON field holds the IntResponseData payload.
 */
package com.tallera.common.getMessageCount

import com.tallera.common.networking.registration.resultClasses.CommonResult
import com.google.gson.annotations.SerializedName

class IntResultLegacy(
    @SerializedName("d")
    override val data: IntResponseData
) : CommonResult(data)
