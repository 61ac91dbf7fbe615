/*
 * Adds bitmap storage on top of TimedCache. Bitmaps are compressed to JPEG bytes and written with
 * writeFileToCache, and they are read back by decoding the file found by getFile.
 */
package com.tallera.secure70.caches

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream

abstract class TimedBitmapCache(
    topDirectory: String,
    subdirectory: String,
    timeoutMinutes: Long,
    maxMegaBytes: Int
) : TimedCache(topDirectory, subdirectory, timeoutMinutes, maxMegaBytes) {

    fun writeBitmapToFile(
        url: String,
        bitmap: Bitmap
    ) {
        // JPEG at quality 100 is still lossy and carries no alpha channel, so transparent areas do
        // not survive the round trip.
        ByteArrayOutputStream().use { stream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val byteArray = stream.toByteArray()
            writeFileToCache(
                fileBytes = byteArray,
                fileName = url
            )
        }
    }

    /**
     * Returns null when no file is found, and BitmapFactory.decodeFile also returns null when the
     * file cannot be decoded.
     */
    fun getBitmap(url: String): Bitmap? {
        return getFile(url)?.let { file ->
            BitmapFactory.decodeFile(file.absolutePath)
        }
    }
}
