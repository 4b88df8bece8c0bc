package com.evneren.flash.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * The overrides call inherited methods and cast the result to this class. Because of erasure only
 * AppRequestBuilder itself is checked at runtime, never TranscodeType. A result of any other class
 * throws ClassCastException. Declared return types stay the base types, so callers still need
 * their own cast to reach builder-specific members.
 */
public final class AppRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
    @Override
    public final RequestBuilder a(
            BaseRequestOptions requestOptions) {
        // a(BaseRequestOptions) and b(BaseRequestOptions) both go through applyOptionsInternal, so
        // the two entry points behave alike.
        return applyOptionsInternal(requestOptions);
    }

    @Override
    public final BaseRequestOptions b(BaseRequestOptions requestOptions) {
        return applyOptionsInternal(requestOptions);
    }

    /**
     * Package-private: AppRequestManager.a(Class) creates these, passing itself as the request
     * manager.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager,
                      Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    private AppRequestBuilder<TranscodeType> applyOptionsInternal(
            BaseRequestOptions<?> requestOptions) {
        // Unchecked cast: a builder created for one TranscodeType passes here whatever type the
        // caller expects, and a mismatch only surfaces later where the result is used.
        return (AppRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    public final RequestBuilder a() {
        return (AppRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    public final RequestBuilder a(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @Override
    public final RequestBuilder a(File model) {
        return (AppRequestBuilder<TranscodeType>) super.a(model);
    }

    @Override
    public final RequestBuilder a(String model) {
        return (AppRequestBuilder<TranscodeType>) super.a(model);
    }

    @Override
    public final RequestBuilder a(
            Object model) {
        return (AppRequestBuilder<TranscodeType>) super.a(model);
    }

    @Override
    public final RequestBuilder b(
            RequestListener requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    @Override
    public final RequestBuilder a(
            RequestListener requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    @Override
    public final RequestBuilder a(TransitionOptions transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    @Override
    public final BaseRequestOptions a(
            Class resourceClass,
            Transformation transformation) {
        // Cast to the builder but returned as BaseRequestOptions, so chaining from here sees only
        // the options type.
        return (AppRequestBuilder<TranscodeType>)
                super.a(resourceClass, transformation);
    }

    @Override
    public final BaseRequestOptions a(
            Transformation[] transformations) {
        return (AppRequestBuilder<TranscodeType>) super.a(transformations);
    }

    @Override
    public final BaseRequestOptions a(
            Transformation transformation) {
        return (AppRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public final BaseRequestOptions h() {
        return (AppRequestBuilder<TranscodeType>) super.h();
    }

    @Override
    public final BaseRequestOptions g() {
        return (AppRequestBuilder<TranscodeType>) super.g();
    }

    @Override
    public final BaseRequestOptions f() {
        return (AppRequestBuilder<TranscodeType>) super.f();
    }

    @Override
    public final BaseRequestOptions e() {
        return (AppRequestBuilder<TranscodeType>) super.e();
    }

    @Override
    public final BaseRequestOptions a(
            DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>)
                super.a(strategy);
    }

    @Override
    public final BaseRequestOptions a(DecodeFormat format) {
        return (AppRequestBuilder<TranscodeType>) super.a(format);
    }

    @Override
    public final BaseRequestOptions a(Class resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @Override
    public final BaseRequestOptions a(Option option, Object value) {
        return (AppRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @Override
    public final BaseRequestOptions d() {
        return (AppRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    public final BaseRequestOptions a(Key key) {
        return (AppRequestBuilder<TranscodeType>) super.a(key);
    }

    @Override
    public final BaseRequestOptions a(
            int value) {
        return (AppRequestBuilder<TranscodeType>) super.a(value);
    }

    @Override
    public final BaseRequestOptions c(int value) {
        return (AppRequestBuilder<TranscodeType>) super.c(value);
    }

    @Override
    public final BaseRequestOptions a(
            int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @Override
    public final BaseRequestOptions c(
            boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.c(flag);
    }

    @Override
    public final BaseRequestOptions b(
            int value) {
        return (AppRequestBuilder<TranscodeType>) super.b(value);
    }

    @Override
    public final BaseRequestOptions a(
            Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    public final BaseRequestOptions a(
            DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public final BaseRequestOptions b(
            boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.b(flag);
    }

    @Override
    public final BaseRequestOptions a(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.a(flag);
    }

    @Override
    public final BaseRequestOptions a(
            float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (AppRequestBuilder<TranscodeType>) super.a();
    }
}
