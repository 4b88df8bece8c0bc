package com.evneren.flash.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle,
                             RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final RequestBuilder a(
            Class resourceClass) {
        // Every builder from this manager is an AppRequestBuilder tied to this manager; a and b
        // are passed through unchanged.
        return new AppRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public final RequestManager b(
            RequestOptions requestOptions) {
        return applyOptionsInternal(requestOptions);
    }

    private synchronized AppRequestManager applyOptionsInternal(RequestOptions requestOptions) {
        return (AppRequestManager) super.b(requestOptions);
    }

    @Override
    public final void a(RequestOptions requestOptions) {
        // The base class only ever receives AppRequestOptions; any other options are applied onto
        // a fresh instance first.
        if (requestOptions instanceof AppRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new AppRequestOptions().applyOptions(requestOptions));
        }
    }
}
