/*
 * Holds one JSON snapshot of the contacts result plus the device-to-device flag per license, kept
 * eight hours under 10 MB.
 */
package com.tallera.secure68.caches

import com.tallera.secure68.models.ContactCacheData
import com.tallera.secure68.networking.responseClasses.GetContactsResult

class ContactsCache(license: String): TimedObjectCache(license, "contacts", 8 * 60, 10) {
    /**
     * A fixed file name, so each put overwrites the single entry.
     */
    val url = "contactsData"

    fun putContacts(data: GetContactsResult, allowDeviceToDevice: Boolean) = writeObjectToFile(url, ContactCacheData(data, allowDeviceToDevice))
    fun getContacts(): ContactCacheData? {
        return getObject(url, ContactCacheData::class.java)
    }
}
