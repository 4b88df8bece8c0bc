package com.cyvario.data_sdk.converter;

import com.google.gson.w;

import g.f_2;
import g.s;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ab;
import okhttp3.ad;

/**
 * Converter factory whose converters read and write JSON with Gson.
 */
public final class GsonConverterFactory
  extends f_2.a_2
{
  private final com.google.gson.f_2 gson;
  
  public GsonConverterFactory(com.google.gson.f_2 gson)
  {
    this.gson = gson;
  }
  
  @Override
  public final f_2<ad, ?> a(Type type, Annotation[] annotations, s retrofit)
  {
    w adapter = this.gson.a(com.google.gson.c.a_2.get(type));
    return new GsonResponseBodyConverter(this.gson, adapter);
  }
  
  @Override
  public final f_2<?, ab> a(Type type)
  {
    w adapter = this.gson.a(com.google.gson.c.a_2.get(type));
    return new GsonRequestBodyConverter(this.gson, adapter);
  }
}
