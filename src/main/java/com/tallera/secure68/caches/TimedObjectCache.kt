/*
 * Stores arbitrary objects as JSON text in a TimedCache, using Gson with the MsmDate adapter for
 * both writing and reading so dates round-trip in the same form.
 */
package com.tallera.secure68.caches

import com.tallera.secure68.models.MsmDate
import com.tallera.secure68.models.MsmDateTypeAdapter
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

import java.io.FileInputStream

import org.json.JSONObject

abstract class TimedObjectCache(topDirectory: String, subdirectory: String, timeoutMinutes: Long, maxMegaBytes: Int): TimedCache(topDirectory, subdirectory, timeoutMinutes, maxMegaBytes) {
    fun writeObjectToFile(url: String, data: Any) {
        val gson = GsonBuilder().registerTypeAdapter(MsmDate::class.java, MsmDateTypeAdapter()).create()
        val objectJsonString = JSONObject(gson.toJson(data)).toString()

        writeFileToCache(objectJsonString.toByteArray(), url)
    }

    /**
     * Returns null for a missing or expired file or any read or parse failure.
     */
    fun <T> getObject(url: String, type: Class<T>): T? {
        try {
            val gson = GsonBuilder().registerTypeAdapter(MsmDate::class.java, MsmDateTypeAdapter()).create()

            val file = getFile(url) ?: return null
            val string = FileInputStream(file).use { stream ->
                stream.buffered().bufferedReader().use { it.readText() }
            }

            return gson.fromJson(string, type)
        } catch (jse: JsonSyntaxException) {
            // Corrupt cache content: drop the whole cache
            clear()
        } catch (e: Exception) { }

        return null
    }
}
