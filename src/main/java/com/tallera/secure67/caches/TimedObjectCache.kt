/*
 * Stores objects as JSON text in the timed cache, using Gson with a custom adapter for the date
 * type on both write and read.
 */
package com.tallera.secure67.caches

import com.tallera.secure67.models.MsmDate
import com.tallera.secure67.models.MsmDateTypeAdapter
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

import java.io.File

import org.json.JSONObject

abstract class TimedObjectCache(topDirectory: String, subdirectory: String, timeoutMinutes: Long, maxMegaBytes: Int) :
    TimedCache(topDirectory, subdirectory, timeoutMinutes, maxMegaBytes) {
    fun writeObjectToFile(url: String, data: Any) {
        val gson = GsonBuilder()
            .registerTypeAdapter(MsmDate::class.java, MsmDateTypeAdapter())
            .create()

        // The JSONObject round trip requires the data to serialize to a JSON object, not an array
        // or primitive.
        val jsonObject = JSONObject(gson.toJson(data))
        val fileBytes = jsonObject.toString().toByteArray()

        writeFileToCache(fileBytes, url)
    }

    fun <T> getObject(url: String, type: Class<T>): T? {
        return try {
            val gson = GsonBuilder()
                .registerTypeAdapter(MsmDate::class.java, MsmDateTypeAdapter())
                .create()

            // A missing or expired file returns null here without reaching the exception handlers.
            val file: File = getFile(url) ?: return null
            val jsonText = file.readText()
            gson.fromJson(jsonText, type)
        } catch (e: JsonSyntaxException) {
            // Malformed JSON wipes this cache's whole subdirectory; any other exception just
            // yields null.
            clear()
            null
        } catch (e: Exception) {
            null
        }
    }
}
