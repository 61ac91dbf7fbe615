/*
 * Gson adapter for string fields kept encrypted: write emits encryptPassword of each non-null
 * value, and read decrypts the next JSON string, giving an empty string for a null reader.
 */
package com.tallera.common.utils

import com.tallera.common.dataAccess.DataAccess
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class PasswordTypeAdapter : TypeAdapter<String>() {

    override fun write(out: JsonWriter?, value: String?) {
        if (value != null && out != null) {
            out.value(DataAccess.Encryption().encryptPassword(value))
        }
    }

    override fun read(input: JsonReader?): String {
        return input?.nextString()?.let { DataAccess.Encryption().decryptPassword(it) } ?: ""
    }
}
