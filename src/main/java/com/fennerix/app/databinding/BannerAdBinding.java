/*
 * Binds a layout whose root is a LinearLayout holding a required banner container, exposing that
 * container as a field and the root through getRoot. bind looks the container up by id and fails fast rather than returning a
 * binding with a missing view.
 */
package com.fennerix.app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fennerix.app.R;

public final class BannerAdBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout bannerContainer;

    public BannerAdBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bannerContainer) {
        this.rootView = rootView;
        this.bannerContainer = bannerContainer;
    }

    @NonNull
    public static BannerAdBinding bind(@NonNull View view) {
        LinearLayout bannerContainer = ViewBindings.findChildViewById(view, R.id.banner_container);
        // A null lookup result means the layout lacks the container, so bind throws with the id's
        // resource name instead of building a half-filled binding.
        if (bannerContainer == null) {
            String missingId = view.getResources().getResourceName(R.id.banner_container);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast requires the passed view itself to be a LinearLayout; any other root throws
        // ClassCastException.
        LinearLayout rootView = (LinearLayout) view;
        return new BannerAdBinding(rootView, bannerContainer);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }
}
