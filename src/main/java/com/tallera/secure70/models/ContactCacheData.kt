/*
 * Holds a contacts result together with a device-to-device allowance flag.
 */
package com.tallera.secure70.models

import com.tallera.secure70.networking.resultClasses.GetContactsResult

data class ContactCacheData(
    val data: GetContactsResult,
    val allowDeviceToDevice: Boolean
)
