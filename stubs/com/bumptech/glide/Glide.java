/*
 * Stand-in for Glide's com.bumptech.glide.Glide entry point: with(Activity|Context) gives a
 * RequestManager for that context. There is no network, cache or background loading here; see
 * RequestBuilder.into for what reaches the view.
 */
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
