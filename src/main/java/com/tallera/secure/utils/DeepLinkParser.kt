package com.tallera.secure.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.widget.Toast

import com.tallera.common.models.EmailRegistrationInfo
import com.google.gson.Gson

import java.io.UnsupportedEncodingException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import com.google.gson.JsonSyntaxException

interface DeepLinkParser {
    fun getDeepLinkInfo(intent: Intent, context: Context): EmailRegistrationInfo? {
        val action = intent.action
        val data = intent.data
        /* Creates a logging Message showing the Entire Startup Intent URL Send. */
        Log.d("Startup Intent", intent.toString())
        Log.d("Startup Action", action!!)
        Log.d("Startup Data", data.toString())
        /* Creates A Log Message showing just the Startup Data Path, that can be parsed out and used. */
        val dataString = data!!.path!!
        Log.d("Data Path", dataString)
        /* Creates a string for the encrypted data. */
        var encryptedD: String
        if (data.query != null) {
            encryptedD = data.query.toString()
        } else {
            encryptedD = data.path.toString().substring(1)
        }
        /* Creates a Log Message that shows the Encrypted Data String that we will work with. */
        Log.d("ENCRYPTED STRING.raw", encryptedD)
        /* Sub in the Proper Values for Parsing */
        encryptedD = encryptedD.replace("\\^".toRegex(), "+")
        /* Creates a Log Message that shows the Encrypted Data String after replacement. */
        Log.d("ENCRYPTED STRING.+", encryptedD)
        /* Replaces the dollar signs with forward slash for Base64 Compatibility. */
        encryptedD = encryptedD.replace("\\$".toRegex(), "/")
        /* Creates a Log Message that shows the Encrypted Data String after replacement. */
        Log.d("ENCRYPTED STRING./", encryptedD)
        /* Creates a Bundle and stores the substituted (still encrypted) String with a string tag; the bundle is not used. */
        val bundle = Bundle()
        bundle.putString("ENCRYPTION", encryptedD)
        /* The now Substituted Characters Base64 String is Base64 Decoded and then decrypted using the predetermined key.
     * If all goes to plan, this is the JSON structure for registering. */
        return parseJSON(encryptedD, context)
    }

    private fun parseJSON(
        encrypted: String,
        context: Context
    ): EmailRegistrationInfo? {
        try {
            val secret = decodeJSON(encrypted, context)
            if (secret != null) {
                return Gson().fromJson(secret, EmailRegistrationInfo::class.java)
            } else {
                return null
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            Log.d("deepLink", "JSON Error: Could not parse, Check JSON Object Parameters.")
            Toast.makeText(
                context,
                "Issue with Registration URL JSON Object, please contact your system administrator.",
                Toast.LENGTH_LONG
            ).show()
        }
        return null
    }

    private fun decodeJSON(
        encrypted: String,
        context: Context
    ): String? {
        /* Placeholder for the 32-byte AES key. */
        val key = ByteArray(32)
        val keySpec: SecretKey = SecretKeySpec(key, 0, 32, "AES")
        try {
            val valueDecoded = Base64.decode(encrypted, Base64.DEFAULT)
            Log.d("deepLink", "valueDecoded: $valueDecoded")
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            /* Fixed initialization vector. */
            val iv =
                byteArrayOf(
                    29,
                    8,
                    0,
                    126,
                    -91,
                    117,
                    -124,
                    123,
                    20,
                    -35,
                    -14,
                    -63,
                    -7,
                    49,
                    -74,
                    -3
                )
            cipher.init(Cipher.DECRYPT_MODE, keySpec, IvParameterSpec(iv))
            val plainText = cipher.doFinal(valueDecoded)
            Log.d("deepLink", "AES Array: $plainText")
            val finalJSON = String(plainText, Charsets.UTF_8)
            Log.d("deepLink", "Hopefully JSON: $finalJSON")
            return finalJSON
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            Log.d("deepLink", "Decoding Error: No Such Algorithm Exception")
            Toast.makeText(
                context,
                "Issue with Registration URL (Algorithm), please contact your system administrator.",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
            Log.d("deepLink", "Decoding Error: No Such Padding Exception")
            Toast.makeText(
                context,
                "Issue with Registration URL (Padding), please contact your system administrator.",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
            Log.d("deepLink", "Decoding Error: Invalid Algorithm Parameter Exception")
            Toast.makeText(
                context,
                "Issue with Registration URL (Algorithm Parameter), please contact your system administrator.",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
            Log.d("deepLink", "Decoding Error: Invalid Key Exception")
            Toast.makeText(
                context,
                "Issue with Registration URL (Key), please contact your system administrator.",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
            Log.d("deepLink", "Decoding Error: Bad Padding Exception")
            Toast.makeText(
                context,
                "Issue with Registration URL (Padding), please contact your system administrator.",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
            Log.d("deepLink", "Decoding Error: Illegal Block Size Exception.")
            Toast.makeText(
                context,
                "Issue with Registration URL (Size). please contact your system administrator.",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            Log.d("deepLink", "Decoding Error: Unsupported Encoding Exception")
            Toast.makeText(
                context,
                "Issue with Registration URL (Unsupported Encoding), please contact your system administrator.",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Log.d("deepLink", "Illegal Argument: Illegal Argument Exception, Could be bad-base64.")
            Toast.makeText(
                context,
                "Issue with Registration URL (Bad Base64), please contact your system administrator.",
                Toast.LENGTH_LONG
            ).show()
        }
        return null
    }
}
