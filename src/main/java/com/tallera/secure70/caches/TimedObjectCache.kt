/*
 * Stores objects as JSON files in the timed cache, each named by its url, using Gson with
 * MsmDateTypeAdapter for MsmDate values. Reads go through getFile, so missing or expired entries
 * give null.
 */
package com.tallera.secure70.caches

import com.tallera.secure70.models.MsmDate
import com.tallera.secure70.models.MsmDateTypeAdapter
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import org.json.JSONObject

abstract class TimedObjectCache <T> (topDirectory: String,
                                    subdirectory: String,
                                    timeoutMinutes: Long,
                                    maxMegaBytes: Int):
    TimedCache(topDirectory, subdirectory, timeoutMinutes, maxMegaBytes) {

    fun writeObjectToFile(url: String, data: T) {
        val dateTypeAdapter = GsonBuilder().registerTypeAdapter(MsmDate::class.java, MsmDateTypeAdapter()).create()
        // The JSONObject round trip requires the serialized data to be a JSON object and
        // re-renders it before writing.
        val userJsonString = JSONObject(dateTypeAdapter.toJson(data)).toString()
        writeFileToCache(userJsonString.toByteArray(), url)
    }

    fun getObject(url: String, type: Class<T>): T? {
        try {
            val dateTypeAdapter =
                GsonBuilder().registerTypeAdapter(MsmDate::class.java, MsmDateTypeAdapter())
                    .create()
            val file = getFile(url) ?: return null
            val userJsonString =
                file.inputStream().use { stream -> stream.buffered().bufferedReader().use { it.readText() } }
            return dateTypeAdapter.fromJson(userJsonString, type)
        } catch (e: JsonSyntaxException) {
            // Corrupt cached data; drop the whole cache
            clear()
            return null
        } catch (e: Exception) {
            // Any other failure, such as a read error, returns null and leaves the cache intact.
            return null
        }
    }

}
