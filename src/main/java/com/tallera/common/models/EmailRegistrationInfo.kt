/*
 * Immutable payload whose JSON keys are fixed by SerializedName, so Gson reads and writes
 * capitalised keys such as "UserName" whatever the Kotlin property names are.
 */
package com.tallera.common.models

import com.tallera.common.enums.EmailMode
import com.google.gson.annotations.SerializedName

data class EmailRegistrationInfo(
    @SerializedName("Mode")
    val mode: EmailMode,
    @SerializedName("License")
    val license:String,
    @SerializedName("SessionToken")
    val sessionToken:String,
    @SerializedName("ContactId")
    val contactId:Int,
    @SerializedName("UserName")
    val username:String
    )
