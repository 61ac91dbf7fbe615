/*
 * Wraps RegisterUserData, which Gson reads from the top-level JSON key "d" of a registration
 * reply.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class RegisterUserResult (
    @SerializedName("d")
    override val data: RegisterUserData
) : MsmResponseResult
