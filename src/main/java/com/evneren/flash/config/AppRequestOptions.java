package com.evneren.flash.config;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public final BaseRequestOptions b(BaseRequestOptions options) {
        // Same path as applyOptions.
        return applyOptions(options);
    }

    public final AppRequestOptions applyOptions(BaseRequestOptions<?> options) {
        // The cast throws ClassCastException if the inherited call returns anything but an
        // AppRequestOptions.
        return (AppRequestOptions) super.b(options);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (AppRequestOptions) super.d();
    }
}
