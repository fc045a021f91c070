/*
 * Holds typed references to two text views, a linear container and a recycler list, so callers
 * reach them without repeated lookups. The constructor takes the root layout and stores it with the
 * four child views; all are marked non-null, so whoever builds it must have found each view first.
 */
package com.fennerix.app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

public final class ActivityIntroBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialTextView btnNext;

    @NonNull
    public final LinearLayout dotsLayout;

    @NonNull
    public final RecyclerView introRecycler;

    @NonNull
    public final MaterialTextView skipButton;

    /**
     * Every argument is annotated non-null, so callers must resolve all views before construction.
     */
    public ActivityIntroBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull MaterialTextView btnNext,
            @NonNull LinearLayout dotsLayout,
            @NonNull RecyclerView introRecycler,
            @NonNull MaterialTextView skipButton) {
        this.rootView = rootView;
        this.btnNext = btnNext;
        this.dotsLayout = dotsLayout;
        this.introRecycler = introRecycler;
        this.skipButton = skipButton;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }
}
