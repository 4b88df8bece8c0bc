/*
 * Glide request manager that hands out AppRequestBuilder instances from as(Class) and routes
 * default options through a synchronized helper. setRequestOptions converts plain RequestOptions
 * into AppRequestOptions before passing them to the superclass.
 */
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
    public final RequestBuilder as(
            Class resourceClass) {
        // Every builder from this manager is an AppRequestBuilder tied to this manager; glide and
        // context are passed through unchanged.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public final RequestManager applyDefaultRequestOptions(
            RequestOptions requestOptions) {
        return applyOptionsInternal(requestOptions);
    }

    /**
     * Holds this manager's monitor for the update, so two threads changing the defaults at once
     * run one after the other.
     */
    private synchronized AppRequestManager applyOptionsInternal(RequestOptions requestOptions) {
        return (AppRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    public final void setRequestOptions(RequestOptions requestOptions) {
        // An AppRequestOptions is stored as given; any other options are first applied onto a new
        // AppRequestOptions, so what this call stores is always of that class.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyOptions(requestOptions));
        }
    }
}
