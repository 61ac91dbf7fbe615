/*
 * Lets Gson build an MsmDate from a JSON string holding an ISO-8601 instant.
 */
package com.tallera.secure70.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class MsmDateDeserializer : JsonDeserializer<MsmDate> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): MsmDate? {
        // A null element gives null; a malformed string makes Instant.parse throw.
        return json?.let {
            MsmDate(json.asString)
        }
    }
}
