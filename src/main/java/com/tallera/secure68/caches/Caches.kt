/*
 * Prunes expired files from all four caches belonging to one license.
 */
package com.tallera.secure68.caches

import com.tallera.common.utils.groupNumberFromLicense

fun clearExpiredCacheFiles8(license: String) {
    // Constructing each cache already prunes in TimedCache's init, so each explicit call repeats
    // that pass.
    ContactsCache(license).removeExpiredFiles()
    ContactImageCache(groupNumberFromLicense(license)).removeExpiredFiles()
    AttachmentThumbnailCache(license).removeExpiredFiles()
    AttachmentCache(license).removeExpiredFiles()
}
