package com.tallera.common.dataAccess

import android.util.Base64
import com.tallera.common.BuildConfig
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the secrets kept in the preferences (account passwords, licence tokens) with AES/GCM.
 * The key is derived from BuildConfig.ZZ. Each value gets a fresh 12-byte IV, stored in front of
 * the cipher text, and the whole is Base64 text. Decrypting anything else gives null.
 */
object Encryption {
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_SIZE = 12
    private const val TAG_BITS = 128

    private val key: SecretKeySpec by lazy {
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(BuildConfig.ZZ.toByteArray(Charsets.UTF_8)), "AES")
    }

    fun encryptString(value: String): String {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun decryptString(value: String): String? {
        return try {
            val bytes = Base64.decode(value, Base64.NO_WRAP)
            if (bytes.size <= IV_SIZE) return null
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
            String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    fun encryptPassword(password: String): String = encryptString(password)

    fun decryptPassword(password: String): String? = decryptString(password)

    fun encryptToken(token: String): String = encryptString(token)

    fun decryptToken(token: String): String? = decryptString(token)
}
