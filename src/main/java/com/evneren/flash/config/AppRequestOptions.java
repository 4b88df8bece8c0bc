/*
 * RequestOptions subclass whose apply and clone hand back AppRequestOptions; apply goes through
 * the public applyOptions, which AppRequestManager uses to convert plain options.
 */
package com.evneren.flash.config;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public final AppRequestOptions apply(BaseRequestOptions options) {
        return applyOptions(options);
    }

    public final AppRequestOptions applyOptions(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public final AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }
}
