/*
 * Typed Glide request builder whose every override calls the superclass method and casts the
 * result back to AppRequestBuilder, so chained calls keep handing out this class at run time.
 * AppRequestManager.as(Class) creates these builders and binds each one to that manager. Option
 * calls (transforms, crops, caching, sizes, placeholders) and request calls (models, listeners,
 * transitions) all act on the one builder state kept by the superclass; no fields are held here. A
 * cast throws ClassCastException only if the superclass returns a builder of another class.
 */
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
 * TranscodeType is erased at run time, so the generic casts below check only for AppRequestBuilder
 * and never for the transcode type.
 */
public final class AppRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
    @Override
    public final RequestBuilder apply(
            BaseRequestOptions requestOptions) {
        // apply(BaseRequestOptions) is both the builder's and the options' entry point; it goes
        // through applyOptionsInternal.
        return applyOptionsInternal(requestOptions);
    }

    /**
     * Package-private: AppRequestManager.as(Class) creates these, passing itself as the request
     * manager.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager,
                      Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    private AppRequestBuilder<TranscodeType> applyOptionsInternal(
            BaseRequestOptions<?> requestOptions) {
        // super.apply layers the given options onto this builder's options; the private helper
        // keeps the typed cast for apply in one place.
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public final RequestBuilder load(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public final RequestBuilder load(File model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public final RequestBuilder load(String model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Catch-all model overload: at compile time Java picks the Integer, File or String overloads
     * above when the argument's static type matches, and this one otherwise.
     */
    @Override
    public final RequestBuilder load(
            Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * addListener adds to any listeners already set on the request, while listener below replaces
     * them with the given one.
     */
    @Override
    public final RequestBuilder addListener(
            RequestListener requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public final RequestBuilder listener(
            RequestListener requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public final RequestBuilder transition(TransitionOptions transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * This overload applies the transformation only to decoded resources of the given class.
     */
    @Override
    public final BaseRequestOptions transform(
            Class resourceClass,
            Transformation transformation) {
        return (AppRequestBuilder<TranscodeType>)
                super.transform(resourceClass, transformation);
    }

    @Override
    public final BaseRequestOptions transform(
            Transformation[] transformations) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    @Override
    public final BaseRequestOptions transform(
            Transformation transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * The four crop and fit presets each set a fixed transformation, and a later one replaces the
     * earlier choice.
     */
    @Override
    public final BaseRequestOptions circleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    public final BaseRequestOptions centerInside() {
        return (AppRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    public final BaseRequestOptions fitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public final BaseRequestOptions centerCrop() {
        return (AppRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public final BaseRequestOptions downsample(
            DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>)
                super.downsample(strategy);
    }

    @Override
    public final BaseRequestOptions format(DecodeFormat format) {
        return (AppRequestBuilder<TranscodeType>) super.format(format);
    }

    @Override
    public final BaseRequestOptions decode(Class resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public final BaseRequestOptions set(Option option, Object value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    /**
     * The key becomes part of the cache key, so changing it makes the same model miss the caches
     * and load again.
     */
    @Override
    public final BaseRequestOptions signature(Key key) {
        return (AppRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public final BaseRequestOptions placeholder(
            int value) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(value);
    }

    /**
     * A single size sets both dimensions, so override(200) asks for a 200 by 200 pixel result
     * whatever the target view's size.
     */
    @Override
    public final BaseRequestOptions override(int value) {
        return (AppRequestBuilder<TranscodeType>) super.override(value);
    }

    @Override
    public final BaseRequestOptions override(
            int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public final BaseRequestOptions skipMemoryCache(
            boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }

    @Override
    public final BaseRequestOptions error(
            int value) {
        return (AppRequestBuilder<TranscodeType>) super.error(value);
    }

    @Override
    public final BaseRequestOptions priority(
            Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public final BaseRequestOptions diskCacheStrategy(
            DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public final BaseRequestOptions useAnimationPool(
            boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    @Override
    public final BaseRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * Glide expects a multiplier from 0 to 1 and scales the target size by it: 0.5 on a 400 by 300
     * target loads a 200 by 150 image.
     */
    @Override
    public final BaseRequestOptions sizeMultiplier(
            float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * The copy keeps this class because the clone chain ends at Object.clone, and it carries the
     * current options, so a configured builder can serve as a template.
     */
    @Override
    public final AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }
}
