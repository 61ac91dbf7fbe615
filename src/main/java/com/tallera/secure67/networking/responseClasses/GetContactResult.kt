/*
 * Wraps a GetContactData payload that Gson reads from the response's top-level "d" key.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.secure67.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class GetContactResult(
    @SerializedName("d")
    override val data: GetContactData
) : MsmResponseResult
