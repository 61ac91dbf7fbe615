package com.tallera.secure70.caches

import android.graphics.Bitmap

import java.net.URLEncoder

/**
 * Stores contact pictures per group number. Each file name joins the contact id with the picture
 * hash, so a new hash for a contact gives a new file rather than overwriting the old one.
 */
class ContactImageCache(
    groupNumber: Int
) : TimedBitmapCache(groupNumber.toString(), "contactImages", 60 * 8, 80) {

    /**
     * URL-encoding the hash keeps characters such as '/' out of the file name: contactId 7 with
     * hash "a/b" gives "7_a%2Fb".
     */
    private fun getFilename(
        contactId: Int,
        pictureHash: String
    ) = "${contactId}_${
        URLEncoder.encode(
            pictureHash,
            Charsets.UTF_8.displayName()
        )
    }"

    fun putImage(
        contactId: Int,
        pictureHash: String,
        bitmap: Bitmap
    ) {
        writeBitmapToFile(getFilename(contactId, pictureHash), bitmap)
    }

    fun getImage(
        contactId: Int,
        pictureHash: String
    ): Bitmap? {
        return getBitmap(getFilename(contactId, pictureHash))
    }
}
