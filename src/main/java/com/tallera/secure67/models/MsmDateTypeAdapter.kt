/*
 * Writes and reads MsmDate as a bare epoch-millisecond number in Gson streams, not the wrapped
 * string form the deserializer expects.
 */
package com.tallera.secure67.models

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class MsmDateTypeAdapter : TypeAdapter<MsmDate?>() {

    override fun write(out: JsonWriter?, value: MsmDate?) {
        // A null value emits no token at all.
        if (value != null)
            out?.value(value.time)
    }

    override fun read(`in`: JsonReader?): MsmDate? =
        if (`in` != null)
            MsmDate(`in`.nextLong())
        else
            null
}
