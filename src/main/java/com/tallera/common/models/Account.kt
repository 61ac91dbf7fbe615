package com.tallera.common.models

import com.tallera.common.utils.PasswordTypeAdapter
import com.google.gson.annotations.JsonAdapter
import java.io.Serializable

/**
 * Construction throws NumberFormatException unless the license text before the first dot is an
 * integer; "1234.5" gives 1234.
 */
data class Account(
    val license: String,
    val contactId: Int,
    var isLight: Int,
    @JsonAdapter(PasswordTypeAdapter::class)
    var password: String,
    val systemName: String,
    var themeColor: Int,
    var url: String,
    val username: String,
    var webserviceVersion: Int,
) : Serializable {

    // The customer number is the part of the license before the first dot
    val customerNumber: Int = "\\.".toRegex().split(license)[0].toInt()
}
