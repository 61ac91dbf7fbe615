/*
 * Gson deserializer that maps an integer JSON value to the ResultCodes entry with the same code,
 * and falls back to Undefined.
 */
package com.tallera.common.models

import com.tallera.common.enums.ResultCodes
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class MsmResultCodeDeserializer : JsonDeserializer<ResultCodes> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ResultCodes {
        json?.let {
            // Scans every entry in order; a value of 5 with no entry whose code is 5 gives
            // Undefined.
            return ResultCodes.values().firstOrNull { it.code == json.asInt }
                ?: ResultCodes.Undefined
        } ?: run {
            return ResultCodes.Undefined
        }
    }
}
