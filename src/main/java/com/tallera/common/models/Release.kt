/*
 * Immutable pair of an integer version and a path string.
 */
package com.tallera.common.models

data class Release(
    val version: Int,
    val path: String
)
