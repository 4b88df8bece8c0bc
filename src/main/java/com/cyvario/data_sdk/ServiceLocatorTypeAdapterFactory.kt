package com.cyvario.data_sdk

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Type adapter factory of the app's Gson. The services and their provider are never JSON: they
 * are written as null and read as null.
 */
class ServiceLocatorTypeAdapterFactory : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (!ServiceLocator.ServiceProvider::class.java.isAssignableFrom(type.rawType)) {
            return null
        }
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                out.nullValue()
            }

            override fun read(reader: JsonReader): T? {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull()
                } else {
                    reader.skipValue()
                }
                return null
            }
        }
    }
}
