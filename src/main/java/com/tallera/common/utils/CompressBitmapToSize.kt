/*
 * Lowers JPEG quality in steps until a trial encode is under imageMaxBytes, then encodes the
 * bitmap once at that quality.
 */
package com.tallera.common.utils

import android.graphics.Bitmap
import android.util.Log
import java.io.ByteArrayOutputStream

fun compressBitmapToSize(
    bitmap: Bitmap,
    imageMaxBytes: Long
): ByteArray{
    val stream = ByteArrayOutputStream()

    var compressQuality = 100

    // The first try is 95 and the last is 5; if 5 is still too big, quality hits 0 and the final
    // encode uses 0.
    do {
        compressQuality -= 5
        if(compressQuality <= 1){
            break
        }
        bitmap.copy(Bitmap.Config.ARGB_8888, false)
            .compress(
                Bitmap.CompressFormat.JPEG,
                compressQuality,
                stream
            )
        val sizeByte = stream.toByteArray().size
        stream.reset()
        Log.d("Compressed", "Quality: $compressQuality - Size: $sizeByte")
    } while (sizeByte >= imageMaxBytes)

    bitmap.compress(
        Bitmap.CompressFormat.JPEG,
        compressQuality,
        stream
    )

    return stream.toByteArray()
}
