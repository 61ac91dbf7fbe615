/*
 * Lets Gson build an MsmDate from a JSON string through the String constructor. A null json
 * argument yields null, and malformed text throws.
 */
package com.tallera.secure68.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class MsmDateDeserializer : JsonDeserializer<MsmDate> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): MsmDate? {
        return json?.let { MsmDate(it.asString) }
    }
}
