/*
 * Pairs a license with a token; Gson reads and writes the license through TokenTypeAdapter.
 */
package com.tallera.common.models

import com.tallera.common.utils.TokenTypeAdapter
import com.google.gson.annotations.JsonAdapter

data class LicenseToken(
    @JsonAdapter(TokenTypeAdapter::class)
    val license: String,
    val token: String
)
