/*
 * Views of the main host screen (layout activity_main): the banner and toolbar includes as
 * their own bindings, the bottom bar, and the root, which MainActivity passes twice (as root and
 * as mainLayout, the view the window insets pad).
 */
package com.fennerix.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import me.ibrahimsn.lib.SmoothBottomBar;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final BannerAdBinding bannerAd;

    @NonNull
    public final SmoothBottomBar bottomBar;

    @NonNull
    public final ConstraintLayout mainLayout;

    @NonNull
    public final ToolbarBinding toolbar;

    public ActivityMainBinding(
            @NonNull ConstraintLayout root,
            @NonNull BannerAdBinding bannerAd,
            @NonNull SmoothBottomBar bottomBar,
            @NonNull ConstraintLayout mainLayout,
            @NonNull ToolbarBinding toolbar) {
        this.root = root;
        this.bannerAd = bannerAd;
        this.bottomBar = bottomBar;
        this.mainLayout = mainLayout;
        this.toolbar = toolbar;
    }

    @NonNull
    public View getRoot() {
        return root;
    }
}
