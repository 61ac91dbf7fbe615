package com.tallera.secure70.networking.resultClasses

import com.google.gson.annotations.SerializedName

/**
 * Class used to parse json of gson
 */

data class GetContactResult (
    @SerializedName("Value")
    val value: ListContact
)
