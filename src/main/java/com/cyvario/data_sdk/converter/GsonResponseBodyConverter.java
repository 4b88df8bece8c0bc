/*
 * Reads a response body into a JSON tree, converts it to the target type, and turns a
 * ResponseEnvelope that reports failure into an ApiException. The response body is closed once
 * conversion has been attempted.
 */
package com.cyvario.data_sdk.converter;

import com.cyvario.data_sdk.exception.ApiException;
import com.cyvario.data_sdk.model.ResponseEnvelope;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import retrofit2.Converter;

import java.io.IOException;
import java.io.Reader;

import okhttp3.ResponseBody;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public final T convert(ResponseBody responseBody) throws IOException {
        return parseResponse(responseBody);
    }

    private T parseResponse(ResponseBody responseBody) throws IOException {
        Gson gson = this.gson;
        Reader reader = responseBody.charStream();
        JsonReader jsonReader = gson.newJsonReader(reader);
        // The whole body is parsed into a generic JSON tree first, so the trailing-content check
        // and the typed conversion work on the same fully read document.
        Object parsed = gson.fromJson(jsonReader, JsonElement.class);
        // Anything after the first JSON value is rejected; the check is skipped when nothing was
        // parsed.
        if (parsed != null && jsonReader.peek() != JsonToken.END_DOCUMENT) throw new JsonIOException("JSON document was not fully consumed.");
        JsonElement element = JsonElement.class.cast(parsed);
        try {
            T tmpValue = this.adapter.fromJsonTree(element);
            // Only envelope types are checked; for example, an envelope whose isSuccess is false
            // with code 10011 becomes an ApiException with code 10011, which Retrofit passes to
            // the caller as an IOException.
            if (tmpValue instanceof ResponseEnvelope) {
                ResponseEnvelope responseEnvelope = (ResponseEnvelope) tmpValue;
                if (!responseEnvelope.isSuccess()) {
                    throw new ApiException(responseEnvelope.getCode(), responseEnvelope.getMessage());
                }
            }
            return tmpValue;
        } finally {
            // Runs on success and also when the envelope check throws, so the body is released in
            // both cases.
            responseBody.close();
        }
    }
}
