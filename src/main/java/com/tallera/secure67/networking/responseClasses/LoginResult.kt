/*
 * Outer wrapper whose JSON key d holds the login payload, LoginResultData, for Gson.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.secure67.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class LoginResult(
    @SerializedName("d")
    override val data: LoginResultData
) : MsmResponseResult
