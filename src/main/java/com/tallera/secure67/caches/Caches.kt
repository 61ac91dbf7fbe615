/*
 * Sweeps expired files from four caches; contact images are grouped by the license's group number
 * rather than by the license itself.
 */
package com.tallera.secure67.caches

import com.tallera.common.utils.groupNumberFromLicense

fun clearExpiredCacheFiles7(license: String) {
    ContactsCache(license).removeExpiredFiles()
    ContactImageCache(groupNumberFromLicense(license)).removeExpiredFiles()
    AttachmentThumbnailCache(license).removeExpiredFiles()
    AttachmentCache(license).removeExpiredFiles()
}
