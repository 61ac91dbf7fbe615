package com.tallera.secure70.caches

import com.tallera.common.utils.groupNumberFromLicense

/**
 * Runs removeExpiredFiles on each of the five caches. The contact image cache is built from the
 * group number derived from the license, not from the license string.
 */
fun clearExpiredCacheFiles70(license: String){
    ContactsCache(license).removeExpiredFiles()
    ContactImageCache(groupNumberFromLicense(license)).removeExpiredFiles()
    AttachmentThumbnailCache(license).removeExpiredFiles()
    AttachmentCache(license).removeExpiredFiles()
    RolesCache(license).removeExpiredFiles()
}
