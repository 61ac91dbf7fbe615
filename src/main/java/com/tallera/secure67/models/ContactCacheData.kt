/*
 * Pairs a contacts result with a device-to-device allowance flag.
 */
package com.tallera.secure67.models

import com.tallera.secure67.networking.responseClasses.GetContactsResult

data class ContactCacheData(
    val data: GetContactsResult,
    val allowDeviceToDevice: Boolean
)
