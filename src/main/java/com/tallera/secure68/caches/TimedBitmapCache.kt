/*
 * Adds bitmap storage to TimedCache: bitmaps are compressed to JPEG at quality 100, written
 * through the size-limited cache, then decoded back from the file path.
 */
package com.tallera.secure68.caches

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream

abstract class TimedBitmapCache(topDirectory: String, subdirectory: String, timeoutMinutes: Long, maxMegaBytes: Int): TimedCache(topDirectory, subdirectory, timeoutMinutes, maxMegaBytes) {
    fun writeBitmapToFile(url: String, bitmap: Bitmap) {
        ByteArrayOutputStream().use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            val bs = it.toByteArray()

            writeFileToCache(bs, url)
        }
    }

    fun getBitmap(url: String): Bitmap? {
        // Missing or expired files give null before any decoding is attempted.
        val file = getFile(url) ?: return null

        return BitmapFactory.decodeFile(file.absolutePath)
    }
}
