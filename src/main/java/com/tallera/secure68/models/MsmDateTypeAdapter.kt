/*
 * Converts an MsmDate to and from a bare epoch-millisecond JSON number, unlike the deserializer's
 * string form. Null arguments are skipped on write and give null on read.
 */
package com.tallera.secure68.models

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class MsmDateTypeAdapter : TypeAdapter<MsmDate>() {
    override fun write(out: JsonWriter?, value: MsmDate?) {
        if(value != null && out != null)
            out.value(value.time)
    }

    override fun read(input: JsonReader?): MsmDate? {
        return if(input != null)
            MsmDate(input.nextLong())
        else
            null
    }
}
