/*
 * Manages a size-bounded, time-limited file cache inside the app cache directory, under a hashed
 * top directory and a plain subdirectory. Each access resolves the directory again and creates it
 * if needed. Reads return only files younger than the timeout and delete expired ones they meet.
 * Writes evict the least recently modified files until the new bytes fit, and constructing a cache
 * already sweeps expired files.
 */
package com.tallera.secure67.caches

import com.tallera.common.MiSecureMessagesApplication

import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

abstract class TimedCache(
    val topDirectory: String,
    val subdirectory: String,
    val timeoutMinutes: Long,
    val maxMegaBytes: Int,
) {
    /**
     * E.g. 60 minutes gives 3,600,000 ms, and 50 MB gives a maxSize of 52,428,800 bytes.
     */
    private val expirationTimeout: Long by lazy { timeoutMinutes * 60 * 1000 }
    val maxSize: Long by lazy { maxMegaBytes.toLong() * 1024 * 1024 }

    init {
        // Runs in every constructor, so merely creating a cache deletes its expired files.
        removeExpiredFiles()
    }

    fun clear() {
        getCacheDirectory().deleteRecursively()
    }

    private fun getCacheDirectory(): File {
        // The top directory, such as a license string, becomes a 32-character hex folder name.
        val filename = md5(topDirectory) ?: topDirectory.hashCode().toString()
        var directory: File = File(MiSecureMessagesApplication.appContext.cacheDir.toString() + "/" + filename)
        if (!directory.exists()) {
            directory.mkdir()
        }
        directory = File(directory, subdirectory)
        if (!directory.exists()) {
            directory.mkdir()
        }
        return directory
    }

    private fun getCacheSize(dir: File): Long {
        return dir.walkTopDown()
            .filter { it.isFile }
            .map { it.length() }
            .sum()
    }

    fun removeExpiredFiles() {
        getCacheDirectory().listFiles()?.forEach { file ->
            deleteIfExpired(file)
        }
    }

    private fun deleteIfExpired(file: File): Boolean {
        // Age counts from last modification; true only when the file was actually removed, which
        // getFile treats as expired.
        return if (file.lastModified() + expirationTimeout < System.currentTimeMillis()) {
            file.delete()
        } else {
            false
        }
    }

    fun writeFileToCache(fileBytes: ByteArray, fileName: String) {
        val directory = getCacheDirectory()
        // Evict the oldest files until the new one fits within the size limit
        while (getCacheSize(directory) + fileBytes.size >= maxSize) {
            // Stops when nothing is left to evict, so a file larger than the limit is still
            // written.
            if (directory.listFiles().isNullOrEmpty()) {
                break
            }
            directory.listFiles()?.minByOrNull { it.lastModified() }?.delete()
        }
        File(directory, fileName).writeBytes(fileBytes)
    }

    fun getFile(fileName: String): File? {
        val file = File(getCacheDirectory(), fileName)
        return if (file.exists() && !deleteIfExpired(file)) {
            file
        } else {
            null
        }
    }

    fun createNewFile(fileName: String): File {
        return File(getCacheDirectory(), fileName)
    }

    private fun md5(url: String): String? {
        try {
            // Create MD5 Hash
            val digest = MessageDigest.getInstance("MD5")
            digest.update(url.toByteArray())
            val messageDigest = digest.digest()

            // Create Hex String
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masks the signed byte to 0..255 and pads to two digits, e.g. byte 0x0A becomes
                // "0a".
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                while (h.length < 2) h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }
}
