/*
 * Serializes a value to UTF-8 JSON with a Gson type adapter and wraps the bytes as a request body
 * with a JSON media type.
 */
package com.cyvario.data_sdk.converter;

import com.google.gson.stream.JsonWriter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import okio.Buffer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;

final class GsonRequestBodyConverter<T>
  implements Converter<T, RequestBody>
{
  /**
   * Every body this converter builds carries this content type, whatever the value's type.
   */
  private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
  private static final Charset UTF8 = Charset.forName("UTF-8");
  private final TypeAdapter<T> adapter;
  private final Gson gson;
  
  GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter)
  {
    this.gson = gson;
    this.adapter = adapter;
  }
  
  @Override
  public final RequestBody convert(T value)
      throws IOException
  {
    // In-memory buffer that collects the encoded bytes until they are copied into the request
    // body.
    Buffer emptyCache = new Buffer();
    // stream that writes into the buffer
    OutputStreamWriter writer = new OutputStreamWriter(emptyCache.outputStream(), UTF8);
    JsonWriter jsonWriter = this.gson.newJsonWriter(writer);
    this.adapter.write(jsonWriter, value);
    // Closing the JSON writer flushes the underlying stream writer; without it, some written
    // characters could still be held in the writer and be missing from the buffer read on the next
    // line.
    jsonWriter.close();
    return RequestBody.create(MEDIA_TYPE, emptyCache.readByteString());
  }
}
