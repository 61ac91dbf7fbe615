/*
 * Outer MsmResponseResult envelope; Gson reads the GetCirclesAndContactsData object from JSON key
 * d.
 */
package com.tallera.secure68.networking.responseClasses

import com.tallera.secure68.networking.utils.MsmResponseResult
import com.google.gson.annotations.SerializedName

data class GetCirclesAndContactsResult(@SerializedName("d") override val data: GetCirclesAndContactsData) : MsmResponseResult
