/*
 * Pairs a contacts result with the allowDeviceToDevice flag cached alongside it.
 */
package com.tallera.secure68.models

import com.tallera.secure68.networking.responseClasses.GetContactsResult

data class ContactCacheData(
    val data: GetContactsResult,
    val allowDeviceToDevice: Boolean
)
