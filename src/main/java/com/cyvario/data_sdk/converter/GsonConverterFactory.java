/*
 * Supplies Retrofit with Gson-based converters for request and response bodies, all sharing the
 * one Gson instance given at construction.
 */
package com.cyvario.data_sdk.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Converter factory whose converters read and write JSON with Gson.
 */
public final class GsonConverterFactory
  extends Converter.Factory
{
  private final Gson gson;
  
  public GsonConverterFactory(Gson gson)
  {
    this.gson = gson;
  }

  /**
   * Also called JsonConverterFactory.create by callers.
   */
  public static GsonConverterFactory create(Gson gson)
  {
    return new GsonConverterFactory(gson);
  }
  
  @Override
  public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit)
  {
    // Both converter methods look up the Gson adapter for the declared Java type and hand it, with
    // the Gson instance, to a converter that does the actual reading or writing.
    TypeAdapter adapter = this.gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter(this.gson, adapter);
  }
  
  @Override
  public final Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit)
  {
    TypeAdapter adapter = this.gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter(this.gson, adapter);
  }
}
