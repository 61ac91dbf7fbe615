package com.tallera.secure70.caches

import com.tallera.secure70.models.ContactCacheData
import com.tallera.secure70.networking.resultClasses.GetContactsResult

/**
 * Holds one serialized ContactCacheData entry under the fixed key "contactsData". Each putContacts
 * call overwrites it together with the device-to-device flag, and getContacts reads it back as
 * nullable.
 */
class ContactsCache(
    license: String
) : TimedObjectCache<ContactCacheData>(
    license,
    "contacts",
    60 * 8,
    10
) {
    val url = "contactsData"

    fun putContacts(
        data: GetContactsResult,
        allowDeviceToDevice: Boolean,
    ) {
        writeObjectToFile(
            url,
            ContactCacheData(data, allowDeviceToDevice)
        )
    }

    fun getContacts(): ContactCacheData? {
        return getObject(url, ContactCacheData::class.java)
    }
}
