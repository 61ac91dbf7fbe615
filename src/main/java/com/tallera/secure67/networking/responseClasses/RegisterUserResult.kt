/*
 * Wraps RegisterUserData under the JSON key "d", which supplies the data property that
 * MsmResponseResult requires.
 */
package com.tallera.secure67.networking.responseClasses

import com.tallera.secure67.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class RegisterUserResult(
    @SerializedName("d") override val data: RegisterUserData
) : MsmResponseResult
