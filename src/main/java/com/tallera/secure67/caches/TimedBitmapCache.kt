/*
 * Adds bitmap storage to the timed cache: images are compressed to JPEG at quality 100 on write
 * and decoded from the file path on read.
 */
package com.tallera.secure67.caches

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream

abstract class TimedBitmapCache(topDirectory: String, subdirectory: String, timeoutMinutes: Long, maxMegaBytes: Int) :
    TimedCache(topDirectory, subdirectory, timeoutMinutes, maxMegaBytes) {
    fun writeBitmapToFile(url: String, bitmap: Bitmap) {
        ByteArrayOutputStream().use { stream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val bytes = stream.toByteArray()
            writeFileToCache(bytes, url)
        }
    }

    fun getBitmap(url: String): Bitmap? {
        val filename = getFile(url)
        // Null when the file is missing or expired, or when its bytes cannot be decoded as an
        // image.
        return filename?.absolutePath?.let { BitmapFactory.decodeFile(it) }
    }
}
