package com.cyvario.data_sdk.converter;

import com.cyvario.data_sdk.exception.ApiException;
import com.cyvario.data_sdk.model.ResponseEnvelope;
import com.google.gson.b.k;
import com.google.gson.l;
import com.google.gson.stream.JsonReader;
import com.google.gson.w;

import g.f_2;

import java.io.IOException;
import java.io.Reader;

import okhttp3.ad;

final class GsonResponseBodyConverter<T> implements f_2<ad, T> {
    private final com.google.gson.f_2 gson;
    private final w<T> adapter;

    GsonResponseBodyConverter(com.google.gson.f_2 gson, w<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public final T a(ad responseBody) throws IOException {
        return parseResponse(responseBody);
    }

    private T parseResponse(ad responseBody) throws IOException {
        com.google.gson.f_2 gson = this.gson;
        Reader reader = responseBody.f();
        JsonReader jsonReader = gson.a(reader);
        // The whole body is read into a tree first, so the adapter works on a complete document.
        Object parsed = gson.a(jsonReader, l.class);
        com.google.gson.f_2.a(parsed, jsonReader);
        l element = (l) k.a(l.class).cast(parsed);
        try {
            T tmpValue = this.adapter.fromJsonTree(element);
            // An envelope that reports failure becomes an ApiException with its code and message;
            // other types are returned unchecked.
            if (tmpValue instanceof ResponseEnvelope) {
                ResponseEnvelope responseEnvelope = (ResponseEnvelope) tmpValue;
                if (!responseEnvelope.isSuccess()) {
                    throw new ApiException(responseEnvelope.getCode(), responseEnvelope.getMessage());
                }
            }
            return tmpValue;
        } finally {
            responseBody.close();
        }
    }
}
