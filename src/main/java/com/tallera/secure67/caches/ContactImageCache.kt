/*
 * Caches contact pictures per license group for eight hours within 80 MB, keyed by contact id and
 * picture version.
 */
package com.tallera.secure67.caches

import android.graphics.Bitmap

class ContactImageCache(groupNumber: Int) : TimedBitmapCache(groupNumber.toString(), "contactImages", 60 * 8, 80) {
    fun putImage(contactId: Int, pictureVersion: Int, bitmap: Bitmap) {
        // Id 12 with version 3 gives key "12_3", so a new version is looked up under a different
        // file.
        writeBitmapToFile("${contactId}_$pictureVersion", bitmap)
    }

    fun getImage(contactId: Int, pictureVersion: Int): Bitmap? {
        return getBitmap("${contactId}_$pictureVersion")
    }
}
