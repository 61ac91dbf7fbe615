/*
 * The payload arrives under JSON key d and is handed to CommonResult.
 */
package com.tallera.common.networking.registration.resultClasses

import com.google.gson.annotations.SerializedName

data class GetWebserviceUrlResult(
    @SerializedName("d")
    override val data: GetWebServiceData
) : CommonResult(data)
