/*
 * Keeps byte files in cacheDir/<MD5 of topDirectory>/subdirectory, expires them timeoutMinutes
 * after their last modification, and evicts the oldest to stay under maxMegaBytes. Each operation
 * finds the folder through getCacheDirectory, which recreates any missing folder. Expired files
 * are swept when the cache is constructed and checked again on each getFile.
 */
package com.tallera.secure70.caches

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

    // MARK: - Vars

    val maxSize: Long by lazy {
        maxMegaBytes * (1024 * 1024L)
    }
    private val expirationTimeout: Long by lazy {
        timeoutMinutes * 60 * 1000
    }

    // MARK: - Helpers

    fun clear() {
        getCacheDirectory().deleteRecursively()
    }

    // MARK: - Cache Maintenance

    private fun getCacheDirectory(): File {
        val topDirName = topDirectory.md5() ?: topDirectory.hashCode().toString()
        val topDirectory = File(MiSecureMessagesApplication.appContext.cacheDir.toString() + "/" + topDirName)
        if (!topDirectory.exists()) {
            topDirectory.mkdir()
        }
        val subdirectory = File(topDirectory, subdirectory)
        if (!subdirectory.exists()) {
            subdirectory.mkdir()
        }
        return subdirectory
    }

    private fun getCacheSize(directory: File): Long {
        return directory.walkTopDown().filter { it.isFile }.map { it.length() }.sum()
    }

    fun removeExpiredFiles() {
        getCacheDirectory().listFiles()?.forEach { file ->
            deleteIfExpired(file)
        }
    }

    private fun deleteIfExpired(file: File): Boolean {
        // True only when the file is past its timeout and the delete succeeds.
        return if (file.lastModified() + expirationTimeout < System.currentTimeMillis()) {
            file.delete()
        } else {
            false
        }
    }

    // MARK: - Public Functions

    fun writeFileToCache(fileBytes: ByteArray, fileName: String) {
        val cacheDirectory = getCacheDirectory()

        // Evict the oldest files until the new file fits
        while (getCacheSize(cacheDirectory) + fileBytes.size >= maxSize) {
            // Stops once nothing is left to delete, so a file larger than the cap is still written
            // to an empty folder.
            if (cacheDirectory.listFiles().isNullOrEmpty()) {
                break
            }
            // The file with the oldest lastModified goes first: with a 5,242,880 cap and a
            // 300,000-byte write, deletion continues until existing files total under 4,942,880.
            val fileToDelete = cacheDirectory.listFiles()?.minByOrNull { it.lastModified() }
            fileToDelete?.delete()
        }

        val file = File(cacheDirectory, fileName)
        file.writeBytes(fileBytes)
    }

    fun getFile(fileName: String): File? {
        val file = File(getCacheDirectory(), fileName)
        // Expired files are deleted here and reported as absent.
        if (!file.exists() || deleteIfExpired(file)) {
            return null
        }
        return file
    }

    fun createNewFile(fileName: String): File {
        // Only builds the path; nothing is created and the size cap is not applied.
        return File(getCacheDirectory(), fileName)
    }

    private fun String.md5(): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            // Signum 1 keeps the digest positive; toString(16) drops leading zeros, which the loop
            // restores to 32 hex digits.
            val bigInt = BigInteger(1, digest.digest(this.toByteArray()))
            var hashedText = bigInt.toString(16)
            while (hashedText.length < 32) {
                hashedText = "0$hashedText"
            }
            hashedText
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }

    init {
        removeExpiredFiles()
    }
}
