package com.cyvario.data_sdk.converter;

import com.google.gson.stream.JsonWriter;
import com.google.gson.w;

import f.c_2;
import f.c_2$1;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.ab;
import okhttp3.v;

final class GsonRequestBodyConverter<T>
  implements g.f_2<T, ab>
{
  /**
   * The declared charset must match UTF8 below, which encodes the written characters.
   */
  private static final v MEDIA_TYPE = v.a("application/json; charset=UTF-8");
  private static final Charset UTF8 = Charset.forName("UTF-8");
  private final w<T> adapter;
  private final com.google.gson.f_2 gson;
  
  GsonRequestBodyConverter(com.google.gson.f_2 gson, w<T> adapter)
  {
    this.gson = gson;
    this.adapter = adapter;
  }
  
  @Override
  public final ab a(T value)
      throws IOException
  {
    c_2 emptyCache = new c_2();
    // stream that writes into the buffer
    OutputStreamWriter writer = new OutputStreamWriter(new c_2$1(emptyCache), UTF8);
    JsonWriter jsonWriter = this.gson.a(writer);
    this.adapter.write(jsonWriter, value);
    // Closing flushes the writer into the buffer; reading the buffer before this would lose output
    // still held in the writer.
    jsonWriter.close();
    return ab.a(MEDIA_TYPE, emptyCache.o());
  }
}
