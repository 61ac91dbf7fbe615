/*
 * Mutable holder for a license, a web service URL and an integer version.
 */
package com.tallera.common.models

data class SharedDeviceSetup(
    var license: String,
    var webServiceUrl: String,
    var webServiceVersion: Int
)
