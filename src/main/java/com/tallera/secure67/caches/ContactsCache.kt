/*
 * Holds one serialized contacts result and the device-to-device flag per license for eight hours
 * within 10 MB.
 */
package com.tallera.secure67.caches

import com.tallera.secure67.models.ContactCacheData
import com.tallera.secure67.networking.responseClasses.GetContactsResult

class ContactsCache(license: String) : TimedObjectCache(license, "contacts", 60 * 8, 10) {
    /**
     * Every read and write uses this fixed key, so each putContacts replaces the single stored
     * entry.
     */
    val url: String = "contactsData"

    fun putContacts(data: GetContactsResult, allowDeviceToDevice: Boolean) {
        writeObjectToFile(url, ContactCacheData(data, allowDeviceToDevice))
    }

    fun getContacts(): ContactCacheData? {
        return getObject(url, ContactCacheData::class.java)
    }
}
