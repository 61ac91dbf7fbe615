/*
 * Implements a directory-backed file cache with age expiry and a total size cap. Each instance
 * maps to cacheDir/<md5 of topDirectory>/subdirectory, and every operation creates that directory
 * if needed. Expired files are deleted on construction, by removeExpiredFiles, and when getFile
 * finds them. Writes first evict the least recently modified files until the new bytes fit, and
 * subclasses build typed encoding on writeFileToCache and getFile.
 */
package com.tallera.secure68.caches

import com.tallera.common.MiSecureMessagesApplication

import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

abstract class TimedCache(
    val topDirectory: String,
    val subdirectory: String,
    val timeoutMinutes: Long,
    val maxMegaBytes: Int
) {
    /**
     * Example: 50 MB gives 52,428,800 bytes; the Long literals keep the multiplication out of Int
     * range.
     */
    val maxSize: Long by lazy { maxMegaBytes * 1024L * 1024L }
    /**
     * Example: 480 minutes gives 28,800,000 ms.
     */
    private val expirationTimeout: Long by lazy { timeoutMinutes * 60 * 1000 }

    init {
        removeExpiredFiles()
    }

    fun clear() {
        val directory = getCacheDirectory()
        directory.deleteRecursively()
    }

    private fun getCacheDirectory(): File {
        // Hashing yields a fixed 32-character directory name whatever characters the license or
        // group string holds.
        val md5 = md5(topDirectory) ?: topDirectory.hashCode().toString()
        val topDirectory = File("${MiSecureMessagesApplication.appContext.cacheDir}/$md5")
        if (!topDirectory.exists()) {
            topDirectory.mkdir()
        }

        val directory = File(topDirectory, subdirectory)
        if (!directory.exists()) {
            directory.mkdir()
        }

        return directory
    }

    private fun getCacheSize(cacheDirectory: File) = cacheDirectory.walkTopDown()
            .filter { it.isFile }
            .map { it.length() }
            .sum()

    fun removeExpiredFiles() {
        getCacheDirectory().listFiles()?.forEach { deleteIfExpired(it) }
    }

    private fun deleteIfExpired(file: File): Boolean {
        // True only when the file is past the timeout and the delete succeeded; an expired file
        // that fails to delete is still returned by getFile.
        return if (file.lastModified() + expirationTimeout < System.currentTimeMillis())
            file.delete()
        else
            false
    }

    fun writeFileToCache(fileBytes: ByteArray, fileName: String) {
        val directory = getCacheDirectory()
        // Evict the oldest files until the new one fits under the size limit
        while (getCacheSize(directory) + fileBytes.size >= maxSize) {
            // Stops once the directory is empty, so a file larger than the cap is still written.
            if (directory.listFiles().isNullOrEmpty())
                break

            directory.listFiles()?.minByOrNull { it.lastModified() }?.delete()
        }

        File(directory, fileName).writeBytes(fileBytes)
    }

    fun getFile(fileName: String): File? {
        val file = File(getCacheDirectory(), fileName)
        if (!file.exists() || deleteIfExpired(file)) {
            return null
        }

        return file
    }

    fun createNewFile(fileName: String) = File(getCacheDirectory(), fileName)

    private fun md5(url: String): String? {
        try {
            val messageDigest = MessageDigest.getInstance("MD5")
            messageDigest.update(url.toByteArray())
            val digest = messageDigest.digest()

            val bigInt = BigInteger(1, digest)
            var hashText = bigInt.toString(16)
            // BigInteger drops leading zero digits, and the padding restores the full 32-character
            // hex form.
            while (hashText.length < 32) {
                hashText = "0$hashText"
            }
            return hashText
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }
}
