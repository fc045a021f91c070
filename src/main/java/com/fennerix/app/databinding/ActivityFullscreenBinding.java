/*
 * ViewBinding that holds only its root view; it binds no other views and has no bind method.
 */
package com.fennerix.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityFullscreenBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    public ActivityFullscreenBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }
}
