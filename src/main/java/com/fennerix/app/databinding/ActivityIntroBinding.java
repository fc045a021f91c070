/*
 * Holds typed references to two text views, a linear container and a recycler list, so callers
 * reach them without repeated lookups. The constructor takes the root layout and stores the four
 * child views; all are marked non-null, so whoever builds it must have found each view first.
 */
package com.fennerix.app.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

public final class ActivityIntroBinding implements ViewBinding {

    @NonNull
    public final MaterialTextView primaryTitle;

    @NonNull
    public final LinearLayout contentContainer;

    @NonNull
    public final RecyclerView pageList;

    @NonNull
    public final MaterialTextView secondaryTitle;

    /**
     * Every argument is annotated non-null, so callers must resolve all views before construction.
     */
    public ActivityIntroBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull MaterialTextView primaryTitle,
            @NonNull LinearLayout contentContainer,
            @NonNull RecyclerView pageList,
            @NonNull MaterialTextView secondaryTitle) {
        this.primaryTitle = primaryTitle;
        this.contentContainer = contentContainer;
        this.pageList = pageList;
        this.secondaryTitle = secondaryTitle;
    }
}
