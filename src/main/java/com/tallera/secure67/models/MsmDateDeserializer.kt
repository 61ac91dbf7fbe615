/*
 * Lets Gson build an MsmDate from a JSON string value via the string constructor, returning null
 * when no element is given.
 */
package com.tallera.secure67.models

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class MsmDateDeserializer : JsonDeserializer<MsmDate> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): MsmDate? =
        if (json != null)
            MsmDate(json.asString)
        else
            null
}
