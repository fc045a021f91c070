/*
 * Views of the buy-pack screen (layout activity_buy_credits), looked up by ActivityBuyPack and
 * passed in after the root ConstraintLayout.
 */
package com.fennerix.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds the seven views of the buy-pack screen as public final fields, so the screen can reach
 * them without repeated id lookups. The constructor only stores the references it is given, in
 * parameter order, and getRoot() hands back the first of them. The class has no inflate or bind
 * step of its own, so whoever constructs it must supply every view.
 */
public final class ActivityBuyCreditsBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView headerImage;

    @NonNull
    public final MaterialButton secondaryButton;

    @NonNull
    public final MaterialTextView actionButton;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final TextView statusText;

    public ActivityBuyCreditsBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView headerImage,
            @NonNull MaterialButton secondaryButton,
            @NonNull MaterialTextView actionButton,
            @NonNull RecyclerView recyclerView,
            @NonNull MaterialToolbar toolbar,
            @NonNull TextView statusText) {
        this.rootView = rootView;
        this.headerImage = headerImage;
        this.secondaryButton = secondaryButton;
        this.actionButton = actionButton;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.statusText = statusText;
    }

    /**
     * Returns the same object that the public rootView field exposes.
     */
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
