/*
 * Caches contact pictures per group number for eight hours under 80 MB, keyed by id and picture
 * version so a new version never reads an older file.
 */
package com.tallera.secure68.caches

import android.graphics.Bitmap

class ContactImageCache(groupNumber: Int): TimedBitmapCache(groupNumber.toString(), "contactImages", 8 * 60, 80) {
    fun putImage(contactId: Int, pictureVersion: Int, bitmap: Bitmap) = writeBitmapToFile("${contactId}_$pictureVersion", bitmap)

    fun getImage(contactId: Int, pictureVersion: Int): Bitmap? = getBitmap("${contactId}_$pictureVersion")
}
