/*
 * Stand-in for Glide's com.bumptech.glide.RequestManager: load(model) starts a RequestBuilder for a
 * String (file path, file:/content:/android.resource: Uri, or a URL) or an Integer resource id.
 */
package com.bumptech.glide;

import android.content.Context;

public final class RequestManager {
    final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String model) {
        return new RequestBuilder(context, model);
    }

    public RequestBuilder load(Integer resourceId) {
        return new RequestBuilder(context, resourceId);
    }
}
