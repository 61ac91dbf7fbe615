/*
 * Serialises MsmDate as epoch milliseconds, a number, unlike MsmDateDeserializer's string.
 */
package com.tallera.secure70.models

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class MsmDateTypeAdapter : TypeAdapter<MsmDate>() {
    override fun write(outJson: JsonWriter?, value: MsmDate?) {
        // A null value writes nothing.
        value?.let { msmDate ->
            outJson?.value(msmDate.time)
        }
    }

    override fun read(inJson: JsonReader?): MsmDate? {
        return inJson?.let {
            // Reads epoch milliseconds back; nextLong throws if the token can't be read as a long.
            MsmDate(inJson.nextLong())
        }
    }
}
